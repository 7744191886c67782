package com.ixlevio.jsic

class NativeLib {

    companion object {

        // Loads the 'jsic' native library when the class is initialized.
        init {
            // Runs once per class load; a missing library throws UnsatisfiedLinkError.
            System.loadLibrary("jsic")
        }
    }
}
