/*
 * Builds CpuPin objects from a JDOM element tree. loadPins walks each direct child of the given
 * root and hands it to loadPin, which fills one pin from that child's Name, Hint, Index and
 * Coordinates sub-elements.
 */
package com.lorridor.ui.targetcpu.test;

import com.lorridor.core.db.CpuPin;
import com.lorridor.core.db.ICPUPeripheral;
import com.lorridor.core.db.ICpuPin;
import com.lorridor.utils.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;

public class CpuResources {
  @NonNull
  private static final String PIN_COORDINATES = "Coordinates";
  @NonNull
  private static final String PIN_INDEX = "Index";
  @NonNull
  private static final String PIN_HINT = "Hint";
  @NonNull
  private static final String PIN_NAME = "Name";
  
  public static Collection<ICPUPeripheral> loadPeripherals(Element rootElement) {
    return null;
  }
  
  /**
   * The id is copied from the name, so the two always match. A missing Name child throws
   * NullPointerException, and a missing or non-numeric Index throws NumberFormatException; either
   * one aborts the whole load.
   */
  protected static void loadPin(CpuPin pin, Element elementItem) {
    Element el = elementItem.getChild(PIN_NAME);
    pin.setName(el.getText());
    pin.setId(pin.getName());
    pin.setHint(elementItem.getChildText(PIN_HINT));
    pin.setIndex(Integer.parseInt(elementItem.getChildText(PIN_INDEX)));
    pin.setCoords(elementItem.getChildText(PIN_COORDINATES));  
  }
  
  /**
   * Returns a new list in document order, with one pin per child element whatever that child's tag
   * is; a root with no children gives an empty list.
   */
  public static Collection<ICpuPin> loadPins(Element rootElement) {
    ArrayList<ICpuPin> items = new ArrayList<ICpuPin>();    
    List<Element> elementChildren = rootElement.getChildren();
    for (Element elementItem : elementChildren) {
      CpuPin pin = new CpuPin();
      loadPin(pin, elementItem);
      items.add(pin);
    }
    
    return items;
  }
}
