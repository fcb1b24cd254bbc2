/*
 * Scrolls the log to its end by sending code 2 through the activity's handler, not by scrolling
 * directly.
 */
package com.jalvilix.contentpack.common;

class ScrollAfterAppendTask implements Runnable {
    final ContentPackHandler handler;

    ScrollAfterAppendTask(ContentPackHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.messageHandler.sendEmptyMessage(2);
    }
}
