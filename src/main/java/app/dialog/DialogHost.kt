package app.dialog

/** An activity that may show the bug report confirmation. */
interface DialogHost
