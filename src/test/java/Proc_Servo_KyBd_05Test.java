import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import processing.core.PApplet;
import processing.core.PGraphics;
import processing.serial.Serial;

/**
 * Drives the sketch headless as Processing would: fields set, handlers called, a mock Serial as
 * the open port, drawFlag kept at 0 so draw() paints nothing unless a test hands it a mock g.
 */
class Proc_Servo_KyBd_05Test {
  Proc_Servo_KyBd_05 p = new Proc_Servo_KyBd_05();
  Serial port = mock(Serial.class);
  /** servo0Val to servo3Val as resetFlags leaves them. */
  int[] values = {1500, 1500, 1900, 1300};

  @BeforeEach
  void openPort() {
    p.resetFlags();
    p.usbPort = port;
    p.comFlag = 1;
    p.focused = true;
    p.mouseButton = PApplet.LEFT;
    p.g = mock(PGraphics.class);
  }

  void point(int x, int y) {
    p.mouseX = x;
    p.mouseY = y;
    p.mouseMoved();
  }

  void click(int x, int y) {
    point(x, y);
    p.mousePressed();
    p.mouseReleased();
  }

  void press(int key, int keyCode) {
    p.key = (char) key;
    p.keyCode = keyCode;
    p.keyPressed();
  }

  void tick(int n) {
    for (int i = 0; i < n; i++) {
      p.drawFlag = 0;
      p.draw();
    }
  }

  void receive(String line) {
    when(port.readStringUntil(10)).thenReturn(line + "\n");
    p.serialEvent(port);
  }

  int field(String name) throws Exception {
    return Proc_Servo_KyBd_05.class.getDeclaredField(name).getInt(p);
  }

  void set(String name, int value) throws Exception {
    Proc_Servo_KyBd_05.class.getDeclaredField(name).setInt(p, value);
  }

  /** What was written to the port, pings left out. */
  List<String> sent() {
    ArgumentCaptor<String> text = ArgumentCaptor.forClass(String.class);
    verify(port, atLeast(0)).write(text.capture());
    return text.getAllValues().stream().filter(t -> !t.equals("~")).toList();
  }

  // 1. Start (the real window is left to the README run)
  @Test
  void startTitlesTheWindowOpensTheFirstPortAndShowsIt() {
    p.comFlag = 0;
    p.frame = mock(Frame.class);
    p.sketchPath();
    List<List<?>> opened = new ArrayList<>();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream console = System.out;
    System.setOut(new PrintStream(out, true));
    try (MockedStatic<Serial> list = mockStatic(Serial.class);
        MockedConstruction<Serial> ports =
            mockConstruction(Serial.class, (serial, context) -> opened.add(context.arguments()))) {
      list.when(Serial::list).thenReturn(new String[] {"/dev/ttyUSB0"});
      p.setup();
      verify(ports.constructed().get(0)).bufferUntil(10);
    } finally {
      System.setOut(console);
    }
    verify(p.frame).setTitle("Servo_KeyBrd_Cntrl v0.1");
    assertEquals(List.of(List.of(p, "/dev/ttyUSB0", 57600)), opened);
    assertTrue(out.toString().contains("/dev/ttyUSB0\nReady!"));
    assertEquals(672, p.img.width);
    assertEquals(320, p.img.height);
    p.draw();
    verify(p.g).background(p.img);
    verify(p.g).text("/dev/ttyUSB0", 72f, 259f);
  }

  // 2. COM port button
  @Test
  void comButtonOpensTheNextPortWrappingOrClosesIt() {
    try (MockedStatic<Serial> list = mockStatic(Serial.class);
        MockedConstruction<Serial> ports = mockConstruction(Serial.class, (serial, context) -> {
          if (context.arguments().get(1).equals("BUSY")) {
            throw new IllegalStateException("Port busy");
          }
        })) {
      list.when(Serial::list).thenReturn(new String[] {"A", "B"});
      p.servo0LL = 900;
      click(100, 250);
      verify(port).stop();
      assertEquals("B", p.msgCOM);
      assertEquals(500, p.servo0LL);
      click(100, 250);
      assertEquals("A", p.msgCOM);
      p.mouseButton = PApplet.RIGHT;
      click(100, 250);
      verify(ports.constructed().get(1)).stop();
      assertEquals("----", p.msgCOM);
      assertEquals(0, p.comFlag);
      p.mouseButton = PApplet.LEFT;
      list.when(Serial::list).thenReturn(new String[0]);
      click(100, 250);
      assertEquals("-NA-", p.msgCOM);
      list.when(Serial::list).thenReturn(new String[] {"BUSY"});
      click(100, 250);
      assertEquals("-Error-", p.msgCOM);
      assertEquals(0, p.comFlag);
    }
    p.drawRxMsg();
    verify(p.g).fill(255f, 0f, 0f);
  }

  // 3. Ping and time-out
  @Test
  void pingsEveryTwentyTicksAndClosesASilentPortOnce() {
    p.comCnt = 100;
    tick(20);
    verify(port).write("~");
    receive("~");
    tick(98);
    verify(port, never()).stop();
    tick(1);
    verify(port).stop();
    assertEquals("----", p.msgCOM);
    assertEquals(0, p.comFlag);
    tick(5);
    verify(port).stop();
    verify(port, times(6)).write("~");
  }

  // 4. Device lines
  @Test
  void deviceLinesSetHomeLimitsAndValues() {
    receive("H0=1490");
    receive("SN0LL600");
    receive("SN0UL2400");
    receive("SV0=1510");
    assertEquals(600, p.servo0LL);
    assertEquals(2400, p.servo0UL);
    assertEquals("SV0=1510     H+20", p.msgRx);
    receive("~");
    assertEquals("SV0=1510     H+20", p.msgRx);
    receive("SV0");
    assertEquals("SV0", p.msgRx);
  }

  @Test
  void deviceLinesReachEachServoAndSignTheOffsetFromHome() throws Exception {
    for (int n = 1; n < 4; n++) {
      receive("H" + n + "=1000");
      receive("SN" + n + "LL60" + n);
      receive("SN" + n + "UL240" + n);
      receive("SV" + n + "=99" + n);
      assertEquals(1000, field("Home" + n));
      assertEquals(600 + n, field("servo" + n + "LL"));
      assertEquals(2400 + n, field("servo" + n + "UL"));
      assertEquals(990 + n, field("servo" + n + "Val"));
      assertEquals("SV" + n + "=99" + n + "     H" + (n - 10), p.msgRx);
    }
    receive("SV1=1000");
    assertEquals("SV1=1000     H+0", p.msgRx);
  }

  // 5. Keyboard servo keys
  @Test
  void keysSendServoCommandsShiftPrefixesAndSpaceCycles() {
    press('w', 87);
    press('A', 65);
    press('s', 83);
    press('d', 68);
    press(PApplet.CODED, PApplet.UP);
    press(PApplet.CODED, PApplet.DOWN);
    press(PApplet.CODED, PApplet.LEFT);
    press(PApplet.CODED, PApplet.RIGHT);
    press(PApplet.CODED, PApplet.SHIFT);
    press('W', 87);
    press(PApplet.CODED, PApplet.LEFT);
    assertEquals("KL.K<.", p.msgTx);
    p.keyReleased();
    p.timeON = 1000;
    for (int i = 0; i < 4; i++) {
      press(' ', 32);
    }
    p.timeON = 1200;
    press(' ', 32);
    assertEquals(List.of("KW.", "KA.", "KS.", "KD.", "K^.", "Kv.", "K<.", "K>.", "KL.KW.",
        "KL.K<.", "RP0.", "RP1.", "RP2.", "RP0.", "RP0."), sent());
  }

  // 6. Mouse servo pads
  @Test
  void padClicksSendAndHoldingRepeats() {
    int[][] pads = {{170, 115}, {120, 155}, {170, 155}, {220, 155},
        {500, 115}, {500, 155}, {450, 155}, {555, 155}};
    for (int[] pad : pads) {
      click(pad[0], pad[1]);
    }
    assertEquals(List.of("KW.", "KA.", "KS.", "KD.", "K^.", "Kv.", "K<.", "K>."), sent());
    point(220, 155);
    p.mousePressed();
    tick(34);
    p.mouseReleased();
    tick(10);
    verify(port, times(4)).write("KD.");
  }

  // 7. Limit buttons
  @Test
  void limitButtonsSendTheLimitsTheySet() {
    click(140, 75);
    p.servo1Val = 1210;
    click(170, 195);
    assertEquals(List.of("SN1.SU2599.", "SN1.SL1210."), sent());
  }

  @Test
  void eachServosLimitButtonsClampAtFiveHundredAndTwentySixHundred() {
    // Per servo: UL -, set, + at the UL row, then LL -, set, + at the LL row.
    int[][] buttons = {{360, 390, 418, 155, 590, 615, 645, 155}, {140, 170, 200, 75, 140, 170, 200, 195},
        {475, 500, 530, 75, 475, 500, 530, 195}, {28, 55, 85, 155, 255, 285, 312, 155}};
    for (int n = 0; n < 4; n++) {
      int[] b = buttons[n];
      String s = "SN" + n + ".";
      click(b[2], b[3]);
      click(b[0], b[3]);
      click(b[1], b[3]);
      click(b[4], b[7]);
      click(b[6], b[7]);
      click(b[5], b[7]);
      assertEquals(List.of(s + "SU2600.", s + "SU2599.", s + "SU" + values[n] + ".",
          s + "SL500.", s + "SL501.", s + "SL" + values[n] + "."), sent());
      clearInvocations(port);
    }
  }

  @Test
  void lowerLimitPushesUpperUpAndUpperPullsLowerDown() {
    p.servo2LL = 2600;
    p.servo2UL = 2600;
    p.set2LLValUp();
    assertEquals(2600, p.servo2LL);
    p.servo2LL = 2000;
    p.servo2UL = 2000;
    p.set2LLValUp();
    assertEquals(2001, p.servo2UL);
    p.set2ULValDwn();
    p.set2ULValDwn();
    assertEquals(1999, p.servo2LL);
    assertEquals(1999, p.servo2UL);
    p.servo2LL = 500;
    p.servo2UL = 500;
    p.set2ULValDwn();
    assertEquals(500, p.servo2LL);
  }

  @Test
  void holdingAPlusButtonGrowsTheStepUntilRelease() {
    point(645, 155);
    p.mousePressed();
    tick(70);
    assertEquals(512, p.servo0LL);
    assertEquals(2, p.valInc);
    tick(4);
    assertEquals(514, p.servo0LL);
    p.mouseReleased();
    assertEquals(1, p.valInc);
  }

  // 8. Servo power
  @Test
  void onSendsKeOffSendsKoAndStopsDitherAndSine() {
    click(360, 70);
    assertEquals(1, p.servoON);
    p.drawServoON();
    verify(p.g).line(336f, 49f, 387f, 49f);
    p.dither1 = 1;
    p.sine2 = 1;
    click(300, 70);
    assertEquals(List.of("KE.", "KO."), sent());
    assertEquals(0, p.servoON + p.dither1 + p.sine2);
  }

  // 9. Dither
  @Test
  void ditherWaitsForPhaseZeroRunsAndEndsAtTheEndOfACycle() {
    click(220, 75);
    assertEquals(0, p.dither1);
    p.servoON = 1;
    click(220, 75);
    assertEquals(2, p.dither1);
    tick(84);
    assertEquals(1, p.dither1);
    click(220, 75);
    assertEquals(3, p.dither1);
    tick(63);
    assertEquals(0, p.dither1);
    assertEquals(List.of("SN1.SV1520.", "SN1.SV1480.", "SN1.SV1480.", "SN1.SV1520."), sent());
  }

  @Test
  void eachServosDitherStartsOnlyAtPhaseZeroAndStopsOnlyAtPhaseThree() throws Exception {
    // Rows of state, phase, state after: waiting holds until phase 0, stopping ends at phase 3.
    int[][] steps = {{2, 1, 2}, {2, 0, 1}, {3, 2, 3}, {3, 3, 0}};
    for (int n = 0; n < 4; n++) {
      for (int[] step : steps) {
        set("dither" + n, step[0]);
        p.ditherPhase = step[1];
        p.setDither(n);
        assertEquals(step[2], field("dither" + n));
      }
      String s = "SN" + n + ".SV";
      assertEquals(List.of(s + (values[n] + 20) + ".", s + (values[n] - 20) + ".",
          s + (values[n] + 20) + "."), sent());
      clearInvocations(port);
    }
  }

  // 10. Sine
  @Test
  void sineSendsSxUntilCloseThenSvBetweenTheLimits() {
    p.servoON = 1;
    p.servo2LL = 1890;
    p.servo2UL = 1910;
    click(550, 100);
    assertEquals(2, p.sine2);
    tick(2);
    assertEquals(1, p.sine2);
    List<String> sent = sent();
    assertTrue(sent.get(0).matches("SN2\\.SX(189\\d|19(0\\d|10))\\."), sent.get(0));
    assertTrue(sent.get(1).matches("SN2\\.SV(189\\d|19(0\\d|10))\\."), sent.get(1));
  }

  @Test
  void eachServosSineCatchesUpWithinTwentyAndSwingsBetweenItsLimits() throws Exception {
    for (int n = 0; n < 4; n++) {
      String s = "SN" + n + ".";
      set("sine" + n, 2);
      set("servo" + n + "Val", 1530);
      p.sinAmp = 0;
      p.phase = 0;
      p.setSine(n);
      assertEquals(2, field("sine" + n));
      set("servo" + n + "Val", 1531);
      p.setSine(n);
      assertEquals(1, field("sine" + n));
      p.sinAmp = 1;
      p.setSine(n);
      p.phase = 1;
      p.setSine(n);
      assertEquals(List.of(s + "SX1550.", s + "SX1550.", s + "SV2600.", s + "SV500."), sent());
      clearInvocations(port);
    }
  }

  // 11. Home and Reset-position buttons
  @Test
  void homeAndResetPositionSendAndStopDitherAndSine() {
    p.dither1 = 1;
    p.sine3 = 2;
    click(300, 210);
    assertEquals(0, p.dither1 + p.sine3);
    p.dither0 = 1;
    p.sine2 = 1;
    click(360, 210);
    assertEquals(0, p.dither0 + p.sine2);
    assertEquals(List.of("HM.", "RM."), sent());
  }

  // 12. RESET button
  @Test
  void resetButtonRestoresTheLimitsAndSendsBang() {
    p.servo2UL = 1000;
    p.servo3LL = 900;
    click(50, 80);
    assertEquals(2600, p.servo2UL);
    assertEquals(500, p.servo3LL);
    verify(port).write("!");
  }

  // 13. Keyboard text entry
  @Test
  void typedTextIsUpperCasedAndSentOnReturn() {
    click(580, 250);
    for (char c : "sn0.sv1600.".toCharArray()) {
      press(c, 0);
    }
    press(PApplet.RETURN, 10);
    verify(port).write("SN0.SV1600.");
    verify(port, never()).write("KS.");
  }

  @Test
  void textEntryEditsCapsAndEnds() {
    p.comFlag = 0;
    click(580, 250);
    assertEquals(0, p.keyBrdEnt);
    p.comFlag = 1;
    click(580, 250);
    for (int i = 0; i < 25; i++) {
      press('a' + i, 0);
    }
    assertEquals("ABCDEFGHIJKLMNOPQRS", p.keyBrdmsg);
    press(PApplet.BACKSPACE, 8);
    press(PApplet.CODED, PApplet.SHIFT);
    press(PApplet.ENTER, 10);
    verify(port).write("ABCDEFGHIJKLMNOPQR");
    press(PApplet.ESC, 27);
    assertEquals(0, p.keyBrdEnt);
    click(580, 250);
    press(PApplet.CODED, PApplet.UP);
    assertEquals(0, p.keyBrdEnt);
    click(580, 250);
    click(300, 300);
    assertEquals(0, p.keyBrdEnt);
    click(580, 250);
    p.keyBrdEnt = 1;
    tick(1);
    assertEquals(0, p.keyBrdEnt);
    click(580, 250);
    p.focused = false;
    tick(1);
    assertEquals(0, p.keyBrdEnt);
  }

  // 14. Copy Rx
  @Test
  void clickingRxCopiesTheLastLine() {
    receive("SV0=1520");
    try (MockedStatic<GClip> clip = mockStatic(GClip.class)) {
      click(300, 250);
      clip.verify(() -> GClip.copy("SV0=1520     H+20"));
    }
  }

  // 15. Help line
  @Test
  void hoveringAControlCentresItsHelp() {
    point(170, 115);
    String help = "[Click] Or Press 'W' To Increase Servo 1 Value";
    assertEquals(" ".repeat(49 - help.length() / 2) + help, p.msgHelp);
  }

  @Test
  void helpFollowsPortAndEntryStateAndBlankElsewhere() {
    point(100, 250);
    assertTrue(p.msgHelp.contains("Connected"));
    p.comFlag = 0;
    point(100, 250);
    assertEquals("[Click] To Reinitialise USB COM Port", p.msgHelp.trim());
    p.keyBrdEnt = 5;
    point(580, 250);
    assertTrue(p.msgHelp.contains("[ESC] To Exit"));
    point(5, 315);
    assertEquals(" ".repeat(49), p.msgHelp);
  }

  // 16. Pointer readout
  @Test
  void topLeftClickTogglesThePointerReadout() {
    click(10, 10);
    tick(1);
    verify(p.g).text("X=10", 12f, 20f);
    click(10, 10);
    assertEquals(0, p.mON);
  }

  // 17. Exit (Processing's own exit needs the window's surface, left to the README run)
  @Test
  void exitSendsBangFirst() {
    assertThrows(NullPointerException.class, p::exit);
    verify(port).write("!");
  }
}
