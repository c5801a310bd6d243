package com.elrofen.baseapp.mvp.presenter;

import com.elrofen.baseapp.mvp.view.BaseView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the attached view and the presenter's Rx subscriptions. getView() is null while no view
 * is attached, so callbacks that arrive after detchView must check it.
 */
public class BasePresenter<V extends BaseView> {

    private V mView;

    private CompositeDisposable mCompositeDisposable;

    public void attchView(V view) {
        this.mView = view;
    }

    /**
     * Drops the view and disposes every subscription added so far.
     */
    public void detchView() {
        this.mView = null;
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            // A disposed composite disposes anything added later at once, so a new one is made.
            mCompositeDisposable = null;
        }
    }

    public V getView() {
        return mView;
    }

    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }
}
