/*
 * Checks '$init' on an app folder through DSInitializerCCS. An unknown device in appConfig.ccxml
 * is reported. A known device launches two CPU sessions that reach the program model, activating
 * the first CPU lets its variables be read, and the app's messages arrive in the logger bind.
 * Terminating all launches empties the CPU list.
 */
package com.ti.ccstudio.binding.program.ui;

import static com.ti.binding.program.internal.ProgramModelTest.*;
import static org.junit.Assert.*;

import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.internal.bind.Backplane;
import com.ti.binding.program.internal.DSSessionManager;
import com.ti.binding.program.internal.ProgramModelTest;
import com.ti.binding.program.internal.ds.DSInitializer;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** '$init' of an app folder through DSInitializerCCS and the CCS launch, the app's messages in the
 * logger binds, and CCS's debug sessions fed to the program model. */
public class ProgramModelCCSTest
{
   static final String CPU1 = "Texas Instruments XDS110 USB Debug Probe_0/C28xx_CPU1";

   @Test
   public void initLaunchesTheAppAndFeedsItsSessions() throws Exception
   {
      File app = Files.createTempDirectory("ccsapp").toFile();
      Files.writeString(new File(app, "appInitScript.js").toPath(), "// run by the CCS launch\n");
      Files.writeString(new File(app, "appProgram.out").toPath(), ProgramModelTest.PROGRAM);
      // Installed before any '$init', so the runs below go through DSInitializerCCS.
      DSInitializer.getInstance().setInitializer(new DSInitializerCCS(DSInitializer.getInstance()));
      DSSessionProvider.getInstance();
      Backplane bp = backplane(app);
      StringBuilder log = new StringBuilder();
      onRealm(bp, () ->
      {
         IBindValue logger = (IBindValue)bp.getBinding("$logger.last_message");
         // Each change of the last message is appended, so log keeps every message, not just the
         // final one.
         logger.addChangedListener(done -> log.append(logger.getValue()));
         return null;
      });

      String ccxml = "<configurations><configuration "
            + "connection=\"Texas Instruments XDS110 USB Debug Probe\" device=\"%s\"/></configurations>";
      Files.writeString(new File(app, "appConfig.ccxml").toPath(), String.format(ccxml, "NoSuchDevice"));
      // The %s slot takes the device name written into the configuration.
      assertTrue(run(bp, "$init", "appPath", "/gc/app").contains("Unknown board or device: NoSuchDevice"));
      Files.writeString(new File(app, "appConfig.ccxml").toPath(), String.format(ccxml, "LAUNCHXL-F28379D"));
      // each '$init' answers with its own outcome
      assertEquals("null", run(bp, "$init", "appPath", "/gc/app"));
      // The second CPU's name is the first with CPU1 replaced by CPU2.
      expect(bp, "$cpu_names", "[" + CPU1 + ", " + CPU1.replace("CPU1", "CPU2") + "]");
      // the Debug view selects the first CPU
      DSSessionManager.getInstance().fireSessionActivated(DSSessionManager.getInstance().getTask(CPU1), CPU1);
      expect(bp, "counter", "42");
      assertTrue(log.toString().contains(CPU1 + ": Program loaded: "));

      CCSLauncher.terminateAll();
      // Once the launches end, expect waits for the list to empty.
      expect(bp, "$cpu_names", "[]");
   }
}
