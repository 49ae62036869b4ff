/*
 * Base for bindings that register themselves with a BinderController, with or without a
 * BindAction.
 */
package com.dordavel.channel.plugin.android.bind;

public abstract class Binder {

  public abstract void unbind();

  /**
   * Always true here; subclasses may override it.
   */
  protected boolean isRunning() {
    return true;
  }

  public void bind(BinderController binderController) {
    binderController.bind(this);
  }

  public void bind(BinderController binderController, BindAction action) {
    binderController.bind(this, action);
  }
}
