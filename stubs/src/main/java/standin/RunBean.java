package standin;

import com.installshield.product.ProductActionSupport;
import com.installshield.product.actions.ExecAction;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBeanEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * Stand-in of the installer engine's part in running one bean:
 * java -cp target/classes standin.RunBean CLASS [name=value ...] [replace]
 * Each property is set through its setter (String, boolean, int, String[] comma-separated). A
 * wizard action is built, given its services and executed; a line on standard input cancels it,
 * as the Cancel button does. A product action is installed, or replaced with "replace" last.
 */
public class RunBean {

  public static void main(String[] args) throws Exception {
    Object bean = Class.forName(args[0]).newInstance();
    boolean replace = args[args.length - 1].equals("replace");
    for (int i = 1; i < (replace ? args.length - 1 : args.length); i++) {
      int equals = args[i].indexOf('=');
      setProperty(bean, args[i].substring(0, equals), args[i].substring(equals + 1));
    }
    if (bean instanceof AsynchronousWizardAction) {
      final AsynchronousWizardAction action = (AsynchronousWizardAction) bean;
      new Wizard().add(action);
      Thread cancel = new Thread() {
        public void run() {
          try {
            if (new BufferedReader(new InputStreamReader(System.in)).readLine() != null) {
              action.getState().setCanceled(true);
            }
          } catch (Exception e) {
            action.logEvent(this, "err", e);
          }
        }
      };
      cancel.setDaemon(true);
      cancel.start();
      action.execute(new WizardBeanEvent());
      System.out.println("returnCode " + bean.getClass().getMethod("getReturnCode").invoke(bean));
    } else {
      ExecAction action = (ExecAction) bean;
      ProductActionSupport support = new ProductActionSupport();
      if (replace) {
        action.replace(action, support);
      } else {
        action.install(support);
      }
      System.out.println("return value " + action.getReturnValue());
    }
    System.exit(0);
  }

  private static void setProperty(Object bean, String name, String value) throws Exception {
    String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (Method method : bean.getClass().getMethods()) {
      Class<?>[] types = method.getParameterTypes();
      if (method.getName().equals(setter) && types.length == 1) {
        method.invoke(bean, types[0] == boolean.class ? Boolean.valueOf(value)
            : types[0] == int.class ? Integer.valueOf(value)
            : types[0] == String[].class ? (Object) value.split(",") : value);
        return;
      }
    }
    throw new IllegalArgumentException("no property " + name + " in " + bean.getClass().getName());
  }
}
