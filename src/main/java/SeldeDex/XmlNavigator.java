package SeldeDex;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A position in an XML document given by an XPath such as "/Schema/EntityType[2]"; attributes
 * are read from the element at the current path. The XPath work is the JDK's.
 */
class XmlNavigator {
	private final Document document;
	private String path = "/";

	XmlNavigator(String xml) throws CertificateException {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new CertificateException(0, "Cannot parse XML: " + CertificateException.describe(e));
		}
	}

	public String getXPath() {
		return path;
	}

	public void setXPath(String xpath) {
		path = xpath;
	}

	public String currentPath() {
		return path;
	}

	/** Goes back to a path kept earlier. */
	public void restore(String xpath) {
		path = xpath;
	}

	private Node find(String xpath) {
		try {
			return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new CertificateException(0, "Invalid XPath \"" + xpath + "\".");
		}
	}

	/** True when the path names an element; the navigator then moves to it. */
	public boolean exists(String xpath) {
		if (find(xpath) == null) return false;
		path = xpath;
		return true;
	}

	/** The attribute of the element at the current path; "" when absent. */
	public String getAttribute(String name) {
		Node node = find(path);
		return node instanceof Element ? ((Element) node).getAttribute(name) : "";
	}
}
