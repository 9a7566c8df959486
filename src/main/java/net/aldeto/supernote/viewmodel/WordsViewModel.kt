/*
 * Exposes the repository's word list as a StateFlow and passes each edit on to the repository in a
 * coroutine in viewModelScope. Edit calls return at once without waiting for the repository to
 * finish.
 */
package net.aldeto.supernote.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import net.aldeto.supernote.data.WordRepository

class WordsViewModel(private val repository: WordRepository) : ViewModel() {

    /**
     * Collection starts with the first subscriber and continues for 5 seconds after the last one
     * leaves, so a short gap such as a configuration change does not restart it. Until the first
     * value arrives, subscribers see an empty list.
     */
    val words: StateFlow<List<String>> = repository.words
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun update(words: List<String>) {
        viewModelScope.launch { repository.update(words) }
    }

    fun updateAt(index: Int, word: String) {
        viewModelScope.launch { repository.updateAt(index, word) }
    }

    fun randomFillAll() {
        viewModelScope.launch { repository.randomFillAll() }
    }

    fun randomFillExceptSecret() {
        viewModelScope.launch { repository.randomFillExceptSecret() }
    }

    /**
     * The factory lets ViewModelProvider build this class with its required repository argument.
     */
    companion object {
        fun factory(repository: WordRepository): ViewModelProvider.Factory = viewModelFactory {
            initializer { WordsViewModel(repository) }
        }
    }
}
