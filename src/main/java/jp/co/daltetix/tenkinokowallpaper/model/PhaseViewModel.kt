/*
 * Fetches the current phase from SpotRepository and exposes it as LiveData. load runs in a
 * GlobalScope coroutine, skips the fetch when a phase other than NONE is already held, and falls
 * back to NONE on any exception, so a failed load can be retried later.
 */
package jp.co.daltetix.tenkinokowallpaper.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import jp.valrivel.sample.locationapplication.component.SpotRepository
import jp.valrivel.sample.locationapplication.model.Phase

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PhaseViewModel: ViewModel() {

    private val _phase = MutableLiveData<Phase>()

    val phase: LiveData<Phase>
        get() = _phase

    fun load(): Job = GlobalScope.launch {
        if (_phase.value != null && _phase.value != Phase.NONE) {
            return@launch
        }
        val phase = try {
            SpotRepository.getCurrentPhase()
        } catch (e: Exception) {
            Phase.NONE
        }
        // postValue because the coroutine runs on a background dispatcher, not the main thread.
        _phase.postValue(phase)
    }

    fun setPhase(phase: Phase) {
        // setValue, so the caller must be on the main thread.
        _phase.value = phase
    }

}
