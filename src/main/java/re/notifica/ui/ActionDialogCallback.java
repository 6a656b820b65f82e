package re.notifica.ui;

/**
 * Implemented by the fragment that shows an ActionDialog.
 */
public interface ActionDialogCallback {
    void onActionDialogActionClick(int index);

    void onActionDialogCancelClick();

    void onActionDialogCloseClick();
}
