package org.mule.security.oauth.config;

import java.util.concurrent.atomic.AtomicInteger;

import org.mule.api.lifecycle.Disposable;
import org.mule.api.lifecycle.Initialisable;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Stand-in for the Mule 3.6 host API: the base of a DevKit module's config parser, working on Spring's builder. */
public abstract class AbstractDevkitBasedDefinitionParser implements BeanDefinitionParser {

    private static final AtomicInteger CONFIG_COUNT = new AtomicInteger();

    /** Returns the element's "name", first giving it a generated one when it has none. */
    protected String parseConfigName(Element element) {
        String name = element.getAttribute("name");
        if (!StringUtils.hasText(name)) {
            name = element.getNodeName().replace(':', '-') + "-" + CONFIG_COUNT.incrementAndGet();
            element.setAttribute("name", name);
        }
        return name;
    }

    protected void setInitMethodIfNeeded(BeanDefinitionBuilder builder, Class<?> clazz) {
        if (Initialisable.class.isAssignableFrom(clazz)) {
            builder.setInitMethodName("initialise");
        }
    }

    protected void setDestroyMethodIfNeeded(BeanDefinitionBuilder builder, Class<?> clazz) {
        if (Disposable.class.isAssignableFrom(clazz)) {
            builder.setDestroyMethodName("dispose");
        }
    }

    protected void parseProperty(BeanDefinitionBuilder builder, Element element, String attributeName, String propertyName) {
        if (hasAttribute(element, attributeName)) {
            builder.addPropertyValue(propertyName, element.getAttribute(attributeName));
        }
    }

    protected boolean hasAttribute(Element element, String attributeName) {
        return StringUtils.hasText(element.getAttribute(attributeName));
    }

    /** Collects each parentElementName/childElementName child, as the delegate parses it, into the property fieldName. */
    protected <T> void parseListAndSetProperty(Element element, BeanDefinitionBuilder builder, String fieldName, String parentElementName,
            String childElementName, ParseDelegate<T> parserDelegate) {
        for (Node parent = element.getFirstChild(); parent != null; parent = parent.getNextSibling()) {
            if (isElement(parent, parentElementName)) {
                ManagedList<T> list = new ManagedList<>();
                for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (isElement(child, childElementName)) {
                        list.add(parserDelegate.parse((Element) child));
                    }
                }
                builder.addPropertyValue(fieldName, list);
                return;
            }
        }
    }

    /** Tells the host not to parse the definition's nested elements again. */
    protected void setNoRecurseOnDefinition(BeanDefinition definition) {
        definition.setAttribute("mule.no.recurse", Boolean.TRUE);
    }

    private static boolean isElement(Node node, String localName) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return false;
        }
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        return localName.equals(name);
    }

    public interface ParseDelegate<T> {

        T parse(Element element);
    }
}
