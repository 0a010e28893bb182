/*
 * Keeps one lock flag as observable LiveData, backed by a boolean in private SharedPreferences.
 * The flag starts true, load posts the stored value, and unlock writes false to storage and sets
 * the flag at once.
 */
package jp.co.daltetix.tenkinokowallpaper.model

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LockStateViewModel: ViewModel() {

    companion object {
        private const val shared_name = "wallpaper"
        private const val shared_key = "locked"
    }

    private val _locked = MutableLiveData<Boolean>()

    val locked: LiveData<Boolean>
        get() = _locked

    init {
        _locked.postValue(true)
    }

    fun load(context: Context) {
        // A missing key reads as true, so a fresh install starts locked.
        _locked.postValue(getSharedPreferences(context).getBoolean(shared_key, true))
    }

    fun unlock(context: Context) {
        getSharedPreferences(context).edit().putBoolean(shared_key, false).apply()
        // setValue rather than postValue, so this must be called on the main thread and observers
        // see false at once.
        _locked.value = false
    }

    private fun getSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(shared_name, Context.MODE_PRIVATE)

}
