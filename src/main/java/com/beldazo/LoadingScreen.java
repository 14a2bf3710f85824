/*
 * Pairs loader state with its view so posted tasks such as StatusUpdater reach both.
 */
package com.beldazo;

public final class LoadingScreen {
    public final LoaderState state;
    public final LoadingView view;

    public LoadingScreen(LoaderState loaderState, LoadingView loadingView) {
        this.state = loaderState;
        this.view = loadingView;
    }
}
