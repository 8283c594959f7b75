/*
 * Fills an IOView with demonstration data for two package shapes while no processor is chosen.
 * testValuesClassic describes a package with pins on its edges and takes its pins from the
 * bundle's /data/pins.xml through CpuResources, falling back to numbered placeholder pins.
 * testValuesBGA describes a 9-by-9 grid package whose placeholder pins carry grid coordinates from
 * PackageBGA. Each method gives the view the CPU name, package, pins and an empty peripheral list,
 * in that order, and links pins to the CPU's project only when a CPU is passed.
 */
package com.lorridor.ui.targetcpu.test;

import com.lorridor.core.CPU;
import com.lorridor.core.db.CPUPackage;
import com.lorridor.core.db.CpuPin;
import com.lorridor.core.db.ICPUPeripheral;
import com.lorridor.core.db.ICpuPin;
import com.lorridor.ui.targetcpu.TgtCpuActivator;
import com.lorridor.ui.targetcpu.cpupackage.IOView;
import com.lorridor.ui.targetcpu.cpupackage.packages.PackageBGA;
import com.lorridor.utils.NonNull;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import org.eclipse.swt.graphics.Point;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class TestPackage {
  @NonNull
  private static final String NO_CPU_SELECTED = "No processor selected";
  
  private static final boolean DEMO_SHOW_PERIPHERALS = false;
  private static final boolean DEMO_SHOW_PIN_HINTS = false;
      
  public static void testValuesClassic(IOView io, CPU cpu) {
    final int horizontalPinCount = 12;
    final int verticalPinCount = 12;
    // Pins run along all four sides, so the count is (12 + 12) * 2 = 48.
    final int totalPinCount = (horizontalPinCount + verticalPinCount) * 2;

    CPUPackage cpuPackage = new CPUPackage();
    cpuPackage.packageType = 0;
    cpuPackage.packageWidth = 6.5;
    cpuPackage.packageHeight = 6.5;
    cpuPackage.horizontalPinCount = horizontalPinCount;
    cpuPackage.verticalPinCount = verticalPinCount;
    cpuPackage.chamferLB = 0.2;
    cpuPackage.chamferRB = 0.2;
    cpuPackage.chamferLT = 0.2;
    cpuPackage.chamferRT = 0.2;
    cpuPackage.pin1Position = CPUPackage.Pin1Position.ppEDGE;
    cpuPackage.pin1Side = CPUPackage.Orientation.orUp;
    cpuPackage.pinWidth = 0.17;
    cpuPackage.pinLength = 0.5;
    cpuPackage.pin2pinHoriz = 0.5;
    cpuPackage.pin2pinVert = 0.5;
    cpuPackage.pin2edgeHoriz = 0.5;
    cpuPackage.pin2edgeVert = 0.5;
    cpuPackage.signSide = CPUPackage.Orientation.orUp;
    cpuPackage.signSize = 0.6;

    io.setCpuName(NO_CPU_SELECTED);
  
    // Sized for the placeholder case; it is replaced by a new vector when the XML loads.
    Vector<ICpuPin> pins = new Vector<ICpuPin>(totalPinCount);
        
    Element root;
    Document doc = null;
    SAXBuilder sb = new SAXBuilder();        
    // A parse or read failure is only printed, which leaves doc null so the placeholder branch
    // runs instead.
    try {
      URL url = TgtCpuActivator.getDefault().getBundle().getEntry("/data/pins.xml");
      doc = sb.build(url);
    } catch (JDOMException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    if (doc != null) {
      root = doc.getRootElement();    
      // The number of elements in the XML, not totalPinCount, decides how many pins the view gets.
      pins = new Vector<ICpuPin>(CpuResources.loadPins(root));
 
      for (int i=0; i<pins.size(); i++) {
        // The cast holds because loadPins creates only CpuPin instances.
        CpuPin p = (CpuPin)pins.elementAt(i);
        
        if(cpu != null) p.setProject(cpu.getProject());
      }
    } else {
      // no pin data available, fill in placeholder pins
      for(int i=0; i<totalPinCount; i++) {
        CpuPin pin = new CpuPin();
        pin.setName("no_cpu");
        pin.setHint("");
        pin.setIndex(i);
        if(cpu != null) pin.setProject(cpu.getProject());
        // Placeholder coordinates are just the index as text, "0" through "47".
        pin.setCoords(Integer.toString(i));
        pins.add(pin);
      }
    }
     
    io.setPackage(cpuPackage);
    io.setPins(pins);
    
    // The peripheral list is always empty here; the capacity of 10 does not add elements.
    Vector<ICPUPeripheral> peripherals = new Vector<ICPUPeripheral>(10);
    
    io.setPeripherals(peripherals);
  }  
  
  public static void testValuesBGA(IOView io, CPU cpu) {
    final int horizontalPinCount = 9;
    final int verticalPinCount = 9;
    // Every grid position has a ball, so the count is 9 * 9 = 81.
    final int totalPinCount = horizontalPinCount*verticalPinCount;
    
    CPUPackage cpuPackage = new CPUPackage();
    cpuPackage.packageType = 1;
    cpuPackage.packageWidth = 12.0;
    cpuPackage.packageHeight = 11.5;
    cpuPackage.horizontalPinCount = horizontalPinCount;
    cpuPackage.verticalPinCount = verticalPinCount;
    cpuPackage.chamferLB = 0;
    cpuPackage.chamferRB = 0;
    cpuPackage.chamferLT = 0;
    cpuPackage.chamferRT = 0;
    cpuPackage.pin1Position = CPUPackage.Pin1Position.ppEDGE;
    cpuPackage.pin1Side = CPUPackage.Orientation.orUp;
    cpuPackage.pinWidth = 0.7;
    cpuPackage.pinLength = 1.0;
    cpuPackage.pin2pinHoriz = 1.0;
    cpuPackage.pin2pinVert = 0.5;
    cpuPackage.pin2edgeHoriz = 1.0;
    cpuPackage.pin2edgeVert = 1.0;
    cpuPackage.signSide = CPUPackage.Orientation.orUp;
    cpuPackage.signSize = 0;

    io.setCpuName(NO_CPU_SELECTED);
  
    Vector<ICpuPin> pins = new Vector<ICpuPin>(totalPinCount);
    
    int idx = 0;
    // y picks the row and x the column, so idx grows row by row; for example, x=2, y=1 gives idx
    // 1*9+2 = 11.
    for(int y=0;y<horizontalPinCount;y++) {
      for(int x=0;x<verticalPinCount;x++) {
        CpuPin pin = new CpuPin();
        pin.setName("no_cpu");
        pin.setHint("");
        pin.setIndex(idx++);
        if(cpu != null) pin.setProject(cpu.getProject());
        // The grid position is turned into the pin's coordinate text by PackageBGA.xyToBga.
        pin.setCoords(PackageBGA.xyToBga(new Point(x, y)));
        pins.add(pin);        
      }
    }    
     
    io.setPackage(cpuPackage);
    io.setPins(pins);
    
    Vector<ICPUPeripheral> peripherals = new Vector<ICPUPeripheral>(10);
        
    io.setPeripherals(peripherals);
  }  
}
