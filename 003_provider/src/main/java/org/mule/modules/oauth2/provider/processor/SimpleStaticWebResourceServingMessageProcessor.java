/*
 * Serves files bundled under a classpath static folder. The path after "/www-static" comes from
 * the payload, or from the request URI when the payload is empty. A missing or out-of-folder
 * resource gives null; a found one becomes the byte payload with Content-Type guessed from its
 * name and Content-Length set.
 */
package org.mule.modules.oauth2.provider.processor;

import java.io.InputStream;

import javax.activation.FileTypeMap;

import org.apache.commons.lang.StringUtils;
import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.processor.MessageProcessor;
import org.mule.transport.NullPayload;
import org.mule.util.FilenameUtils;
import org.mule.util.IOUtils;

public class SimpleStaticWebResourceServingMessageProcessor implements MessageProcessor {

    private static final String STATIC_FOLDER = "org/mule/modules/oauth2/provider/www/static";

    @Override
    public MuleEvent process(MuleEvent event) throws MuleException {
        final String resource;
        if (event.getMessage().getPayload() instanceof NullPayload) {
            resource = event.getMessage().getInboundProperty("http.request.uri");
        } else {
            resource = event.getMessageAsString();
        }

        // Normalizing collapses ".." so a path such as "/www-static/../x" leaves the folder; a
        // null or escaping result fails the prefix check below.
        final String classpathResource = FilenameUtils.normalize(STATIC_FOLDER + StringUtils.substringAfter(resource, "/www-static"), true);
        if (!StringUtils.startsWith(classpathResource, STATIC_FOLDER + "/")) {
            return null;
        }

        final InputStream resourceStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(classpathResource);
        if (resourceStream == null) {
            return null;
        }

        final byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(resourceStream);
        } finally {
            IOUtils.closeQuietly(resourceStream);
        }
        final MuleMessage message = event.getMessage();
        message.setOutboundProperty("Content-Type", FileTypeMap.getDefaultFileTypeMap().getContentType(FilenameUtils.getName(classpathResource)));
        message.setOutboundProperty("Content-Length", bytes.length);
        message.setPayload(bytes);
        return event;
    }

}
