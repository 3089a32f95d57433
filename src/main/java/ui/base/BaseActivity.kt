/*
 * Base activity that builds its view binding in onCreate using the inflater passed to the
 * constructor. It sets the binding root as the content view and then calls onBindingReady, so
 * binding can be used from that call onward.
 */
package ui.base

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<B : ViewBinding>(
    private val inflater: (LayoutInflater) -> B
) : AppCompatActivity() {

    lateinit var binding: B

    abstract fun onBindingReady(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflater(layoutInflater)
        setContentView(binding.root)
        onBindingReady(savedInstanceState)
    }
}
