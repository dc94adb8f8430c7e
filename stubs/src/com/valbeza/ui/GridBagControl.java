// Stand-in for the JExpress runtime's GridBagLayout row helper.
package com.valbeza.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Lays components out in rows on a panel. getDefaultConstraints() hands each caller its own copy
 * of the defaults, so changing it changes nothing shared; each add takes a copy of the
 * constraints it is given.
 */
public class GridBagControl {

  private static final GridBagConstraints kDefaults = new GridBagConstraints();

  static {
    kDefaults.insets = new Insets(2, 2, 2, 2);
  }

  private final JPanel thePanel;
  private int theRow = 0;

  public GridBagControl(JPanel panel) {
    thePanel = panel;
    thePanel.setLayout(new GridBagLayout());
  }

  public static GridBagConstraints getDefaultConstraints() {
    return (GridBagConstraints)kDefaults.clone();
  }

  public static GridBagConstraints getTextAreaConstraints() {
    GridBagConstraints theConstraints = getDefaultConstraints();
    theConstraints.fill = GridBagConstraints.BOTH;
    theConstraints.weightx = 1.0;
    theConstraints.weighty = 1.0;
    return theConstraints;
  }

  /** A copy of the defaults, for one component. */
  public GridBagConstraints getConstraints() {
    return getDefaultConstraints();
  }

  public void add(Component c) {
    add(kDefaults, c);
  }

  /** Adds to the current row; constraints with their own gridy keep their place. */
  public void add(GridBagConstraints constraints, Component c) {
    GridBagConstraints theConstraints = (GridBagConstraints)constraints.clone();
    if (theConstraints.gridy == GridBagConstraints.RELATIVE)
      theConstraints.gridy = theRow;
    thePanel.add(c, theConstraints);
  }

  public void addCentered(Component c) {
    addCentered(kDefaults, c);
  }

  /** Adds the component on a row of its own, centred. */
  public void addCentered(GridBagConstraints constraints, Component c) {
    GridBagConstraints theConstraints = (GridBagConstraints)constraints.clone();
    theConstraints.anchor = GridBagConstraints.CENTER;
    endRow(theConstraints, c);
  }

  public void endRow() {
    theRow++;
  }

  public void endRow(Component c) {
    endRow(kDefaults, c);
  }

  /** Adds the component as the last one of the current row, then starts a new row. */
  public void endRow(GridBagConstraints constraints, Component c) {
    GridBagConstraints theConstraints = (GridBagConstraints)constraints.clone();
    theConstraints.gridwidth = GridBagConstraints.REMAINDER;
    add(theConstraints, c);
    theRow++;
  }

  public void addBlankCell() {
    add(Box.createHorizontalStrut(10));
  }

  public void addBlankRow() {
    endRow(Box.createVerticalStrut(12));
  }

  public void addVerticalSpace() {
    endRow(Box.createVerticalStrut(8));
  }
}
