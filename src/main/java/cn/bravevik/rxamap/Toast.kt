/*
 * Shows the given text as a short Android toast.
 */
package cn.bravevik.rxamap

import android.content.Context
import android.widget.Toast

fun toast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
