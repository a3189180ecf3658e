package com.valbeza.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

/**
 * Lays components out in rows with a GridBagLayout, which it installs on the container.
 * Components are added left to right; endRow closes a row, and addCentered, addVerticalSpace
 * and addBlankRow each take a row of their own. Constraints passed in are templates that callers
 * reuse, so they are copied and never changed.
 */
public class GridBagControl {

    private static final int Gap = 2;

    private Container container;
    private boolean rowOpen;

    /**
     * A new object on every call: left aligned, no fill, no extra space, a small gap all round.
     */
    public static GridBagConstraints getDefaultConstraints() {
        GridBagConstraints c = new GridBagConstraints();
        // RELATIVE puts each cell after the previous one. A REMAINDER cell ends the row, so the
        // next cell starts a new row.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        // A new Insets object each time, so changing one object's gap never changes another's.
        c.insets = new Insets(Gap, Gap, Gap, Gap);
        return c;
    }

    /**
     * Makes the constraints fill the width and take any spare width.
     */
    public static GridBagConstraints fillHorizontalConstraints(GridBagConstraints c) {
        // Changes and returns the same object, not a copy.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        return c;
    }

    /**
     * A new copy of the default constraints, for the caller to change.
     */
    public GridBagConstraints getConstraints() {
        return getDefaultConstraints();
    }

    public void add(Component c) {
        add(getDefaultConstraints(), c);
    }

    /**
     * Adds the component as the next cell of the current row. Adding a component again moves
     * it.
     */
    public void add(GridBagConstraints constraints, Component c) {
        // Copied so the caller's template stays unchanged.
        GridBagConstraints copy = (GridBagConstraints)constraints.clone();
        // rowOpen records whether the last cell left its row open; endRow relies on it.
        if (copy.gridwidth == GridBagConstraints.REMAINDER) {
            rowOpen = false;
        } else {
            rowOpen = true;
        }
        container.add(c, copy);
    }

    /**
     * Closes the current row; does nothing when no row is open.
     */
    public void endRow() {
        if (rowOpen) {
            // An invisible zero-size cell ends the row without showing anything.
            endRow(Box.createRigidArea(new Dimension(0, 0)));
        }
    }

    public void endRow(Component c) {
        endRow(getDefaultConstraints(), c);
    }

    /**
     * Adds the component as the last cell of the current row.
     */
    public void endRow(GridBagConstraints constraints, Component c) {
        GridBagConstraints copy = (GridBagConstraints)constraints.clone();
        copy.gridwidth = GridBagConstraints.REMAINDER;
        add(copy, c);
    }

    /**
     * Puts the component, centered, on a row of its own.
     */
    public void addCentered(Component c) {
        // Closes any open row first, so the component does not join it.
        endRow();
        GridBagConstraints centered = getDefaultConstraints();
        centered.anchor = GridBagConstraints.CENTER;
        endRow(centered, c);
    }

    /**
     * A full-width row of blank space.
     */
    public void addVerticalSpace() {
        endRow();
        endRow(Box.createVerticalStrut(UiLayoutUtilities.getDefaultMargin()));
    }

    /**
     * A cell of blank space that takes a share of any spare width, to spread a row out.
     */
    public void addHorizontalSpace() {
        // weightx 1.0 makes such cells share the spare width equally.
        GridBagConstraints space = fillHorizontalConstraints(getDefaultConstraints());
        add(space, Box.createHorizontalStrut(UiLayoutUtilities.getDefaultMargin()));
    }

    /**
     * An empty cell in the current row.
     */
    public void addBlankCell() {
        add(Box.createHorizontalStrut(UiLayoutUtilities.getDefaultMargin()));
    }

    /**
     * Closes the current row and adds an empty one.
     */
    public void addBlankRow() {
        addVerticalSpace();
    }

    public GridBagControl(Container c) {
        container = c;
        // Replaces any layout the container already had.
        container.setLayout(new GridBagLayout());
        rowOpen = false;
    }
}
