/*
 * Declares two setters through which an empty-state view is handed over.
 */
package com.evriza.photoflow.controller;

import android.view.View;

public interface EmptyViewMethodAccessor
{

    void setEmptyView(View view);

    void setEmptyViewInternal(View view);
}
