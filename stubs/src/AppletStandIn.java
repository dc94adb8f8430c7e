// Plays the web browser's part for the loader applet, and no more: it puts a
// JExpressLoaderApplet in a window with the applet parameter "control" set to its first argument,
// then calls init() and start(). Start: java -cp omaha-installer.jar AppletStandIn <control URL>
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;

public class AppletStandIn {

  public static void main(String[] args) throws Exception {
    JExpressLoaderApplet theApplet = new JExpressLoaderApplet();
    URL theDocumentBase = new File(System.getProperty("user.dir")).toURI().toURL();
    AppletContext theContext = (AppletContext)java.lang.reflect.Proxy.newProxyInstance(
        AppletStandIn.class.getClassLoader(), new Class[] { AppletContext.class }, (proxy, method, methodArgs) -> {
          if (method.getName().equals("showDocument"))
            System.out.println("showDocument " + methodArgs[0]);
          return null;
        });
    theApplet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return theDocumentBase; }
      public URL getCodeBase() { return theDocumentBase; }
      public String getParameter(String name) { return name.equals("control") && args.length > 0 ? args[0] : null; }
      public AppletContext getAppletContext() { return theContext; }
      public void appletResize(int width, int height) { }
    });
    JFrame theFrame = new JFrame("Loader applet");
    theFrame.getContentPane().add(theApplet);
    theFrame.setSize(420, 220);
    theFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    theFrame.setVisible(true);
    theApplet.init();
    theApplet.start();
  }
}
