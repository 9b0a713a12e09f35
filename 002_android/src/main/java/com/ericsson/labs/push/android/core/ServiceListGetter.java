package com.ericsson.labs.push.android.core;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles downloading the service list.
 *
 */
class ServiceListGetter extends DefaultHandler implements Runnable {

    /**
     * Stores a reference to the listener notified about the download result.
     */
    private final ServiceListDownloadListener listener;
    
    /**
     * Stores the download URL as String
     */
    private final String URL;
    
    /**
     * The list of PushService objects represented by the service list.
     */
    private ArrayList<PushService> list = new ArrayList<PushService>();
    /**
     * Used by the SAX parser.
     */
    private PushService currentService;
    
    /**
     * Create a new object for retrieving the service list.
     * 
     * @param URL the download URL
     * @param listener a <code>ServiceListDownloadListener</code> object that was
     * provided by the caller
     */
    public ServiceListGetter(String URL, ServiceListDownloadListener listener) {
        this.listener = listener;
        this.URL = URL;
    }
    
    /**
     * Downloads {@link PushService} objects from the provided URL on the calling thread.
     */
    public final void start() {
        run();
    }
    
    /**
     * Downloads the service list and notifies the <code>ServiceListDownloadListener</code>
     * when complete.
     */
    @Override
    public void run() {
        try {
            InputStream in = Utils.openHttpConnection(URL);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(this);
            try {
                xr.parse(new InputSource(in));
            } finally {
                in.close();
            }
            
            if(listener != null){
                listener.onServiceListDownloaded(list);
            }
        } catch (Exception e) {
            if(listener != null){
                listener.onServiceListDownloadFailed(e);
            }
        }
    }
    
    /**
     * Part of the SAX parser.
     */
    @Override
    public void startElement(String uri, String name, String qName, Attributes attributes) {
        if(name.trim().equals("service")){
            String title = attributes.getValue("name");
            String id = attributes.getValue("id");
            if(id == null || title == null){
                throw new IllegalArgumentException("Service name or id missing");
            }
            currentService = new PushService(title, id, false);
        } else if("content".equals(name.trim())){
            String desc = attributes.getValue("desc");
            String imageURL = attributes.getValue("image");
            if(desc != null){
                currentService.setDesc(desc);
            }
            if(imageURL != null){
                currentService.setImageURL(imageURL);
            }
        } else if("access".equals(name.trim())){
            String mbmsURL = attributes.getValue("mbms");
            if(mbmsURL == null){
                throw new IllegalArgumentException("No Service URL found");
            }
            currentService.setServiceURL(mbmsURL);
        }
    }
    
    /**
     * Part of the SAX parser.
     */
     @Override
     public void endElement(String uri, String name, String qName) throws SAXException {
         if(name.trim().equals("service")){
             list.add(currentService);
         }
     }
}
