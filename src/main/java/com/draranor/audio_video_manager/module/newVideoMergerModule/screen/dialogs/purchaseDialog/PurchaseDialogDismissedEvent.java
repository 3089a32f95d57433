/*
 * Posted by PurchaseDialog when one of its buttons dismisses it. It carries the dialog tag, held
 * by BaseEvent, the button pressed, and a product.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.purchaseDialog;

import base.BaseEvent;
import billing.Product;

public class PurchaseDialogDismissedEvent extends BaseEvent {
    private final ClickedButton clickedButton;

    /**
     * Passed only with PURCHASE, and even then null if no matching product had loaded.
     */
    private final Product purchaseItem;

    public PurchaseDialogDismissedEvent(String dialogTag, ClickedButton clickedButton, Product purchaseItem) {
        super(dialogTag);
        this.clickedButton = clickedButton;
        this.purchaseItem = purchaseItem;
    }

    public ClickedButton getClickedButton() {
        return clickedButton;
    }

    public Product getPurchaseItem() {
        return purchaseItem;
    }

    public enum ClickedButton{
        POSITIVE,NEGATIVE,NEUTRAL,PURCHASE
    }
}
