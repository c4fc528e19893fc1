/*
 * Gives a Chart whose drawChart call always throws an IllegalStateException carrying the class
 * name, so any code that renders it meets a failure. The name, description and title are fixed
 * strings, setData and setTitle discard their input, and there is no creation UI.
 */
package ralteno.strategist.component.chart;

import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class ExceptionChart implements Chart {

  public String getName() {
    return "DEBUG: Exception Chart";
  }

  public String getDescription() {
    return "A chart that throws exceptions";
  }

  public JComponent getCreationUI() {
    return null;
  }

  public boolean isTimelineAvailable() {
    return false;
  }

  
  public void setData(StrategistData data) {
  }

  
  public void setTitle(String title) {
  }

  
  public String getTitle() {
    return "Exception";
  }

  
  public void drawChart(Graphics2D g, Dimension size, Color fg, Color bg) {
    throw new IllegalStateException(getClass().getName());
  }

}
