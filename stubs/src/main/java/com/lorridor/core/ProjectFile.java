/* Stand-in for the host component framework (not the real host): reads and writes the stand-in's own project file
 * format (see README.md). The package element's attributes are CPUPackage field names. */
package com.lorridor.core;

import com.lorridor.core.db.CPUPackage;
import com.lorridor.core.db.CPUPeripheral;
import com.lorridor.core.db.CpuPin;
import com.lorridor.core.repositories.ComponentReference;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.graphics.RGB;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

class ProjectFile {
	static ProjectPE load(File file) throws Exception {
		Element root = parse(file).getDocumentElement();
		ProjectPE project = new ProjectPE(file);
		project.name = root.getAttribute("name");
		project.mode = Integer.parseInt(root.getAttribute("mode"));
		project.modeIdentifier = root.getAttribute("modeId");
		project.frozen = Boolean.parseBoolean(root.getAttribute("frozen"));
		Element cpu = child(root, "cpu");
		project.cpu = new CPU(project, cpu.getAttribute("id"), cpu.getAttribute("name"), cpu.getAttribute("variant"),
				cpu.getAttribute("type"), Boolean.parseBoolean(cpu.getAttribute("enabled")));
		readPackage(child(root, "package"), project.hwProxy.cpuPackage);
		for (Element element : children(root, "component")) {
			ComponentReference component = reference(element);
			project.components.put(component.getName(), component);
			for (Element templateElement : children(element, "template")) {
				ComponentReference template = reference(templateElement);
				component.getTemplates().add(template);
				project.components.put(template.getName(), template);
			}
		}
		for (Element element : children(root, "pin")) {
			CpuPin pin = new CpuPin();
			pin.setName(element.getAttribute("name"));
			pin.setId(pin.getName());
			pin.setIndex(Integer.parseInt(element.getAttribute("index")));
			pin.setCoords(element.getAttribute("coords"));
			pin.setHint(element.getAttribute("hint"));
			pin.setPinSigRoutingColors(colors(element));
			pin.setProject(project);
			project.hwProxy.pins.add(pin);
		}
		for (Element element : children(root, "peripheral")) {
			CPUPeripheral peripheral = new CPUPeripheral(project, element.getAttribute("name"), element.getAttribute("hint"),
					colors(element));
			for (String pinName : words(element.getAttribute("pins"))) {
				peripheral.getPeripheralPins().add(project.hwProxy.pins.stream()
						.filter(pin -> pin.getName().equals(pinName)).findFirst().orElseThrow());
			}
			for (String componentName : words(element.getAttribute("components"))) {
				peripheral.getComponents().add(project.components.get(componentName));
			}
			project.hwProxy.peripherals.add(peripheral);
		}
		for (Element element : children(root, "bean")) {
			String peripheral = element.getAttribute("peripheral");
			project.beans.add(new Bean(project, element.getAttribute("name"), project.components.get(element.getAttribute("component")),
					peripheral.isEmpty() ? null : peripheral, Boolean.parseBoolean(element.getAttribute("error"))));
		}
		return project;
	}

	/** Writes the project's beans back to its file, in place of the beans it had. */
	static void save(ProjectPE project) throws Exception {
		Document document = parse(project.file);
		Element root = document.getDocumentElement();
		for (Element element : children(root, "bean")) {
			root.removeChild(element);
		}
		for (Bean bean : project.beans) {
			Element element = document.createElement("bean");
			element.setAttribute("name", bean.getName());
			element.setAttribute("component", bean.getComponent().getName());
			if (bean.getPeripheralName() != null) {
				element.setAttribute("peripheral", bean.getPeripheralName());
			}
			element.setAttribute("error", String.valueOf(bean.hasError(false)));
			root.appendChild(element);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(document), new StreamResult(project.file));
	}

	private static Document parse(File file) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		document.getDocumentElement().normalize();
		return document;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void readPackage(Element element, CPUPackage cpuPackage) throws Exception {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			Field field = CPUPackage.class.getField(attribute.getName());
			String value = attribute.getValue();
			if (field.getType() == int.class) {
				field.setInt(cpuPackage, Integer.parseInt(value));
			} else if (field.getType() == double.class) {
				field.setDouble(cpuPackage, Double.parseDouble(value));
			} else {
				field.set(cpuPackage, Enum.valueOf((Class<Enum>) field.getType(), value));
			}
		}
	}

	private static ComponentReference reference(Element element) {
		return new ComponentReference(element.getAttribute("name"), element.getAttribute("repository"),
				Boolean.parseBoolean(element.getAttribute("processor")), words(element.getAttribute("cpuTypes")));
	}

	/** Colours as "#rrggbb" words, or null when the attribute is absent. */
	private static RGB[] colors(Element element) {
		if (!element.hasAttribute("colors")) {
			return null;
		}
		return Arrays.stream(words(element.getAttribute("colors")))
				.map(word -> new RGB(Integer.parseInt(word.substring(1, 3), 16), Integer.parseInt(word.substring(3, 5), 16),
						Integer.parseInt(word.substring(5, 7), 16)))
				.toArray(RGB[]::new);
	}

	private static String[] words(String text) {
		return text.isBlank() ? new String[0] : text.trim().split("\\s+");
	}

	private static Element child(Element parent, String name) {
		return children(parent, name)[0];
	}

	private static Element[] children(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName(name);
		Element[] result = new Element[nodes.getLength()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (Element) nodes.item(i);
		}
		return result;
	}
}
