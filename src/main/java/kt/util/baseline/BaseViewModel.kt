/*
 * Base ViewModel with LiveData for a loading flag and an error code; @JvmField lets Java read
 * loading as a plain field.
 */
package kt.util.baseline

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    // 加载框状态：BaseActivity 据此显示或隐藏 LoadingDialog
    @JvmField
    val loading = MutableLiveData<Boolean>()

    // 错误码：BaseActivity 据此提示
    val errorCode: LiveData<Int> = MutableLiveData()
}
