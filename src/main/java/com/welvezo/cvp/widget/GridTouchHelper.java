/*
 * Stores the LinearGridOld it was created for and has no other behaviour.
 */
package com.welvezo.cvp.widget;

/**
 * LinearGridOld 的触屏辅助，只记下它服务的九宫格。
 */
public class GridTouchHelper {

    private final LinearGridOld grid;

    public GridTouchHelper(LinearGridOld grid) {
        this.grid = grid;
    }
}
