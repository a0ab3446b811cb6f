package asia.keepdata.main

import androidx.appcompat.widget.Toolbar
import asia.keepdata.R
import asia.keepdata.activity.MainActivity
import org.robolectric.Shadows.shadowOf

/** Chooses an item of the phone main screen's options menu (the toolbar's overflow menu). */
fun MainActivity.chooseMenu(itemId: Int) {
    shadowOf(android.os.Looper.getMainLooper()).idle()
    findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(itemId, 0)
}

fun MainActivity.menuItem(itemId: Int) = findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(itemId)!!
