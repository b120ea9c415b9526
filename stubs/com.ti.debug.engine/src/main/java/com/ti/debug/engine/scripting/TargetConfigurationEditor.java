// Stand-in for the Debug Server's target configuration editor: sets options in a .ccxml written by
// TargetConfigurationGenerator and saves it.
package com.ti.debug.engine.scripting;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TargetConfigurationEditor
{
   private File file;
   private Document doc;

   /** the configuration element of a .ccxml (attributes connection and device) */
   public static Element read(String ccxml) throws Exception
   {
      Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(ccxml));
      return (Element)d.getElementsByTagName("configuration").item(0);
   }

   public void setConfigFile(String configFile) throws Exception
   {
      file = new File(configFile);
      doc = read(configFile).getOwnerDocument();
   }

   public void setOption(String name, String value)
   {
      NodeList options = doc.getElementsByTagName("option");
      for (int i = 0; i < options.getLength(); i++)
      {
         if (((Element)options.item(i)).getAttribute("name").equals(name))
         {
            ((Element)options.item(i)).setAttribute("value", value);
            return;
         }
      }
      Element option = doc.createElement("option");
      option.setAttribute("name", name);
      option.setAttribute("value", value);
      doc.getElementsByTagName("configuration").item(0).appendChild(option);
   }

   public void saveChanges() throws Exception
   {
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
   }
}
