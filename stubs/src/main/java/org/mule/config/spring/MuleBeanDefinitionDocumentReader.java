package org.mule.config.spring;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParserDelegate;
import org.springframework.beans.factory.xml.DefaultBeanDefinitionDocumentReader;
import org.springframework.beans.factory.xml.XmlReaderContext;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;

/**
 * Stand-in for the Mule 3.6 host API: Mule's part in reading a config. A top-level custom element's definition,
 * which plain Spring drops, is registered under the element's "name".
 */
public class MuleBeanDefinitionDocumentReader extends DefaultBeanDefinitionDocumentReader {

    @Override
    protected BeanDefinitionParserDelegate createDelegate(XmlReaderContext readerContext, Element root,
            BeanDefinitionParserDelegate parentDelegate) {
        // A plain Spring delegate with one addition. Unlike Mule's hierarchical delegate, it does
        // not parse nested elements itself, so the mule.no.recurse attribute has no effect here.
        BeanDefinitionParserDelegate delegate = new BeanDefinitionParserDelegate(readerContext) {
            @Override
            public BeanDefinition parseCustomElement(Element ele, BeanDefinition containingBd) {
                BeanDefinition definition = super.parseCustomElement(ele, containingBd);
                String name = ele.getAttribute("name");
                if (containingBd == null && definition != null && StringUtils.hasText(name)) {
                    getReaderContext().getRegistry().registerBeanDefinition(name, definition);
                }
                return definition;
            }
        };
        delegate.initDefaults(root, parentDelegate);
        return delegate;
    }
}
