/*
 * Supplies a Swing component that meets the Chart contract with no behavior of its own: the
 * constructor ignores its data and title, every getter returns null or false, and the setters and
 * both drawChart variants do nothing.
 */
package ralteno.strategist.component.chart;

import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class DefaultChart extends JComponent implements Chart {

  public DefaultChart(StrategistData data, String title) {

  }
  
  public String getName() {
    return null;
  }

  public String getDescription() {
    return null;
  }

  public JComponent getCreationUI() {
    return null;
  }

  public void setData(StrategistData data) {
    
  }

  public void setTitle(String title) {
    
  }

  public void drawChart(Graphics2D g, Dimension size) {
    
  }

  public String getTitle() {
    return null;
  }

  public boolean isTimelineAvailable() {
    return false;
  }

  public void drawChart(Graphics2D g, Dimension size, Color fg, Color bg) {
    
  }

}
