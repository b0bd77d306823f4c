/*
 * Adapts showConsentDialog to the Boolean callback that checkPermissions takes, with the dialog
 * type fixed when built.
 */
package app.ads.consent

/**
 * Called back by checkPermissions: once permissions are checked, asks the age question of its
 * type.
 */
class ConsentAction(private val type: Int, private val alertManager: AlertManager) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        alertManager.showConsentDialog(type)
    }
}
