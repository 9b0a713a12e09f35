/*
 * Downloads an XML document from a URL and parses it with a SAX handler into one
 * UserServiceDescription holding a service id, a name and a single delivery method with two URIs.
 * getUSDFromURL sets up a namespace-aware parser with external entities turned off, feeds it the
 * stream, closes the stream whatever the outcome, and returns what the handler built. Between
 * callbacks, the handler keeps the current element's local name and a text buffer. If no
 * userServiceDescription element appears, the result is null.
 */
package com.ericsson.labs.push.android.core;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class UserServiceDescription {

    private static final String TAG = "UserServiceDescription";
    
    private DeliveryMethod m_deliveryMethod;
    private String         m_serviceId;
    private String         m_name;
    
    
    private UserServiceDescription(String serviceId){
        m_serviceId = serviceId;
    }

    public String getServiceId() {
        return m_serviceId;
    }

   
    public void setServiceName(String name) {
        m_name = name;
    }
    
    public String getServiceName() {
        return m_name;
    }
    
    // Only a single delivery method is kept; the access group id is ignored.
    public DeliveryMethod getDeliveryMethod(String accessGroupId) {
        // Created lazily on the first call, so every access group id shares one instance and a
        // later deliveryMethod element overwrites the URIs of an earlier one.
        if(m_deliveryMethod == null){
            m_deliveryMethod = new DeliveryMethod();
        }
        return m_deliveryMethod;
    }

    public DeliveryMethod getDefaultDeliveryMethod() {
        // Returns null until getDeliveryMethod has run once, for example when the handler meets a
        // deliveryMethod element; it never creates the instance itself.
        return (m_deliveryMethod== null) ? null : getDeliveryMethod(null);
    }

    public static UserServiceDescription getUSDFromURL(URL myURL) throws  ParserConfigurationException, SAXException, IOException{
        Log.d(TAG, "Getting USD at: "+myURL);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            USDHandler handler = new USDHandler();
            xr.setContentHandler(handler);
            // The stream is opened only after the parser is configured, so a configuration failure
            // leaves nothing open to close.
            InputStream in = myURL.openStream();
            try {
                xr.parse(new InputSource(in));
            } finally {
                in.close();
            }
            return handler.getUsd();
    }
    
    public class DeliveryMethod {
        private String m_sessionDescriptionURI;
        private String m_associatedProcedureDescriptionURI;
        
        
        public void setSessionDescriptionURI(String sessionDescriptionURI) {
            m_sessionDescriptionURI = sessionDescriptionURI;
        }
        public String getSessionDescriptionURI() {
            return m_sessionDescriptionURI;
        }
        public void setAssociatedProcedureDescriptionURI(String associatedProcedureDescriptionURI) {
            m_associatedProcedureDescriptionURI = associatedProcedureDescriptionURI;
        }
        public String getAssociatedProcedureDescriptionURI() {
            return m_associatedProcedureDescriptionURI;
        }
    }
    
    private static class USDHandler extends DefaultHandler {
        private static final String TAG = "USDHandler";
        
        private UserServiceDescription m_usd;
        private String element = null;
        private StringBuilder chars = new StringBuilder();
        
        protected UserServiceDescription getUsd() {
            return m_usd;
        }
        protected boolean hasUsd() {
            return getUsd() != null;
        }
        
        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            // Uses the local name, so an element matches regardless of its namespace prefix; the
            // text buffer restarts for each element.
            element = localName.trim();
            chars.setLength(0);
            
            if("userServiceDescription".equals(element)){
                if(hasUsd()){
                    // A second userServiceDescription element in the same document aborts the
                    // parse.
                    throw new IllegalStateException("Only one USD can be handled at the time");
                }
                String serviceId = attributes.getValue("serviceId");
                    // serviceId stays null if the attribute is absent.
                    m_usd = new UserServiceDescription(serviceId);
            } else if("deliveryMethod".equals(element)){
                // A deliveryMethod element that appears before any userServiceDescription element
                // is ignored.
                if(hasUsd()){
                    String accessGroupId = attributes.getValue("accessGroupId");
                    if(accessGroupId == null){
                        throw new IllegalStateException("The attribute accessGroupId is mandatory in <deliveryMethod>");
                    }
                    String sessionDescriptionURI = attributes.getValue("sessionDescriptionURI");
    
                    String associatedProcedureDescriptionURI = attributes.getValue("associatedProcedureDescriptionURI");
                        // Missing attributes store null and replace any earlier values.
                        getUsd().getDeliveryMethod(accessGroupId).setSessionDescriptionURI(sessionDescriptionURI);
                        getUsd().getDeliveryMethod(accessGroupId).setAssociatedProcedureDescriptionURI(associatedProcedureDescriptionURI);
                }
            }
        }
        
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // SAX may split one element's text into several chunks, so each chunk is appended and
            // the whole buffer re-trimmed; chunks "Ne" and "ws" set the name to "Ne" and then
            // "News". Whitespace-only text never sets a name.
            String text = chars.append(ch, start, length).toString().trim();
            if("name".equals(element) && !"".equals(text)){
                if(hasUsd()){
                    Log.d(TAG, "Found service with name: "+text);
                    getUsd().setServiceName(text);
                }
            }
        }
        
        @Override
        public void endElement(String uri, String localName, String name)  throws SAXException {
            // Clearing the element stops text between a closing tag and the next opening tag from
            // being taken as a name.
            element = null;
            chars.setLength(0);
        }
    }

}
