/*
 * Builds the real MainActivity with Robolectric and checks its expiry gate. The empty compose rule
 * finds the content the activity sets itself. The first test taps the dialog's clickable node and
 * expects the activity to finish; the second checks that leaving finishes it only while the
 * application's external-result flag is false.
 */
package net.aldeto.supernote

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The app as it starts: MainActivity, behind its expiry check. Also the README's start command. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun startShowsTheExpiredDialogWhoseButtonEndsTheTask() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
                .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            // Prints every text node to help diagnose a failed lookup; it asserts nothing.
            println("MainActivity shows: $texts")
            rule.onNodeWithText("Version expirée").assertExists()
            rule.onNodeWithText("Cette version de l'application a expiré.").assertExists()
            // onNode fails unless exactly one node has a click action, so a second clickable
            // element on screen breaks this step.
            rule.onNode(hasClickAction()).performClick()
            assertTrue(controller.get().isFinishing)
        }
    }

    @Test
    fun leavingEndsTheTaskUnlessAnotherActivitysResultIsAwaited() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            rule.onNodeWithText("Version expirée").assertExists()
            val app = controller.get().application as SuperNoteApplication
            app.awaitingExternalActivityResult = true
            controller.userLeaving()
            assertFalse(controller.get().isFinishing)
            // The pause and resume clear the flag, as the next assertion checks, so the following
            // userLeaving finishes the activity.
            controller.pause().resume()
            assertFalse(app.awaitingExternalActivityResult)
            controller.userLeaving()
            assertTrue(controller.get().isFinishing)
        }
    }
}
