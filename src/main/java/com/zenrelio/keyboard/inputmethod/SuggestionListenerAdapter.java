/*
 * Receives the callbacks it overrides from v on behalf of a RedrawInputMethodService passed in at
 * construction. Most overrides have empty bodies, so those events are accepted and ignored. Three
 * read the static RedrawInputMethodService.isInputActive() state, and only g() touches the stored
 * service, calling hasActiveComponent() when one is set.
 */
package com.zenrelio.keyboard.inputmethod;

import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.e_2;
import com.android.inputmethod.latin.r;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.utils.v;

public class SuggestionListenerAdapter extends v {

    /**
     * Set once in the constructor and read only by g(); it may be null, since the constructor does
     * not check it.
     */
    private RedrawInputMethodService service;

    public SuggestionListenerAdapter(RedrawInputMethodService service) {
        this.service = service;
    }

    @Override
    public void a(String text, boolean collapse) {
        // Reads static state on RedrawInputMethodService rather than going through the stored
        // service instance.
        boolean inputStarted = RedrawInputMethodService.isInputActive();
    }

    @Override
    public void b() {

    }

    @Override
    public void b(int stripVisibility) {

    }

    @Override
    public void b(String text, boolean collapse) {

    }

    @Override
    public void d(int stripVisibility) {

    }

    @Override
    public void c(int stripVisibility) {

    }

    @Override
    public void c(String text, boolean collapse) {

    }

    @Override
    public void a(int stripVisibility) {

    }

    @Override
    public void a(String info) {
        boolean inputStarted = RedrawInputMethodService.isInputActive();
    }

    @Override
    public void c() {

    }

    @Override
    public void g() {
         // The null check keeps g() from throwing when the adapter was built with a null service.
         if (this.service != null) {
             this.service.hasActiveComponent();
         }
    }

    @Override
    public void a(String trigger, String variant, boolean typed, e_2 info, String nextWordPrediction) {

    }

    @Override
    public void a(InputMethodSubtype oldSubtype, InputMethodSubtype newSubtype) {

    }

    @Override
    public void a(com.android.inputmethod.latin.d.b oldParams, r callback) {

    }

    @Override
    public void d() {

    }

    @Override
    public void e() {

    }

    @Override
    public void a() {

    }

    @Override
    public void f() {

    }

    @Override
    public void a(SuggestedWords tv, SuggestedWords.SuggestedWordInfo typingSpeed, e_2 serialization) {

    }

    @Override
    public void a(int touchX, int touchY, boolean duration) {
        boolean inputStarted = RedrawInputMethodService.isInputActive();
    }
}
