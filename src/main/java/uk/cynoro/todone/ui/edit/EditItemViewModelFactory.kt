package uk.cynoro.todone.ui.edit

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Builds an [EditItemViewModel] with the [Application] and the given [target]. */
class EditItemViewModelFactory(
    private val application: Application,
    private val target: EditTarget,
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so this factory must only be asked for EditItemViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return EditItemViewModel(application, target) as T
    }
}
