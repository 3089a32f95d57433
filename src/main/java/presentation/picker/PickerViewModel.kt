package presentation.picker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import files.MediaModel

/** The picker's selection, kept across a recreated screen. */
class PickerViewModel : ViewModel() {
    val selectedFiles = MutableLiveData<List<MediaModel>>(ArrayList())
}
