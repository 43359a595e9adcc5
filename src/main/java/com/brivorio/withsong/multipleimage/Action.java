package com.brivorio.withsong.multipleimage;

import android.app.Application;

/**
 * Application subclass with no behaviour of its own.
 */
public class Action extends Application {
}
