package app.dialog

/**
 * The tag under which the purchase dialog reports its purchases; PurchaseManager tracks a
 * purchase made under this tag as a plain purchase.
 */
object PurchaseDialog {
    val tag = "PurchaseDialog"
}
