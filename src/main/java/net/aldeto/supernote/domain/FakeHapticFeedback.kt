package net.aldeto.supernote.domain

/** Records calls in order so tests can assert on the sequence. */
class FakeHapticFeedback : HapticFeedback {
    private val _calls = mutableListOf<Call>()
    /**
     * Returns a snapshot copy, so later calls or reset() never change a list already read.
     */
    val calls: List<Call> get() = _calls.toList()

    override fun firstSwipeValid()   { _calls += Call.FIRST_SWIPE_VALID }
    override fun secondSwipeValid()  { _calls += Call.SECOND_SWIPE_VALID }
    override fun secondSwipeInvalid(){ _calls += Call.SECOND_SWIPE_INVALID }

    fun reset() { _calls.clear() }

    enum class Call { FIRST_SWIPE_VALID, SECOND_SWIPE_VALID, SECOND_SWIPE_INVALID }
}
