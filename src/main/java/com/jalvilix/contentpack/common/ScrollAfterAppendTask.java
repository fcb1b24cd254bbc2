package com.jalvilix.contentpack.common;

import java.util.TimerTask;

/**
 * Runs once after a log append and requests scrolling to the end.
 */
class ScrollAfterAppendTask extends TimerTask {
    final ContentPackHandler handler;

    ScrollAfterAppendTask(ContentPackHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.messageHandler.sendEmptyMessage(2);
        cancel();
    }
};
