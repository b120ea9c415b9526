/*
 * Runs the project commands the way a request would. run starts the test plugin, initialises a
 * command, hands it a request built from name/value pairs, and returns the response text. The
 * tests cover project preferences, device and connection lists filtered by each other, and
 * custom-project detection.
 */
package com.ti.ccstudio.gui.composer.internal.maqetta.commands;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.gui.composer.internal.ui.DesignerTestPlugin;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The Maqetta commands given a request for a project of the Maqetta workspace. */
public class MaqettaCommandsTest
{
   static String run(AbstractCommand command, String... parameters) throws Exception
   {
      // start runs its setup only once, so every run shares one temporary workspace and its saved
      // preferences.
      DesignerTestPlugin.start();
      command.init();
      command.handleCommand(DesignerTestPlugin.request(parameters), null, null);
      return command.getResponse();
   }

   @Test
   public void preferencesGiveTheProgramFileAndSelections() throws Exception
   {
      new File(DesignerTestPlugin.start(), "p2").mkdirs();
      // A project with no saved program answers null.
      assertEquals(null, run(new GetProjectProgramFile(), "project", "p2"));
      run(new SetProjectPreferences(), "project", "p2", "program", "/w/p2/app.out", "device", "MSP430F5529");
      // Saving only the connection keeps the program and device stored by the previous call.
      run(new SetProjectPreferences(), "project", "p2", "connection", "UARTConnection");
      assertEquals("/w/p2/app.out", run(new GetProjectProgramFile(), "project", "p2"));
      // The device filter narrows the list, and the selection is the saved connection, not the
      // first one listed.
      assertEquals("{connections: ['Texas Instruments XDS110 USB Debug Probe','UARTConnection',], selection: 'UARTConnection'}",
         run(new GetProjectConnections(), "project", "p2", "device", "MSP-EXP430F5529LP"));
      assertEquals("{devices: ['TMS320F28379D',], selection: 'MSP430F5529'}",
         run(new GetProjectDevices(), "project", "p2", "connection", "Texas Instruments XDS100v2 USB Debug Probe"));
   }

   @Test
   public void withoutFiltersAllAreListedAndTheFirstIsSelected() throws Exception
   {
      assertEquals("{connections: ['Texas Instruments XDS110 USB Debug Probe','Texas Instruments XDS100v2 USB Debug Probe',"
         + "'UARTConnection',], selection: 'Texas Instruments XDS110 USB Debug Probe'}", run(new GetProjectConnections(), "project", "p3"));
      // A device matching nothing gives an empty list and a selection of 'null'.
      assertEquals("{connections: [], selection: 'null'}", run(new GetProjectConnections(), "project", "p3", "device", "nothing"));
      assertEquals("{devices: ['LAUNCHXL-F28379D','MSP-EXP430F5529LP','TMS320F28379D','MSP430F5529','CC2640R2F',], selection: 'LAUNCHXL-F28379D'}",
         run(new GetProjectDevices(), "project", "p3"));
   }

   @Test
   public void aProjectIsCustomByItsSettings() throws Exception
   {
      File settings = new File(DesignerTestPlugin.start(), "p5/.settings/project.settings");
      settings.getParentFile().mkdirs();
      Files.writeString(settings.toPath(), "wizardType=template\n");
      assertEquals("false", run(new IsCustomProject(), "project", "p5"));
      // A leading space before wizardType still counts, and other keys in the file do not affect
      // the answer.
      Files.writeString(settings.toPath(), "name=p5\n wizardType=custom\n");
      assertEquals("true", run(new IsCustomProject(), "project", "p5"));
   }
}
