import processing.core.PApplet;
import processing.core.PImage;
import processing.serial.Serial;

public class Proc_Servo_KyBd_05 extends PApplet {

/**
 * Opened and replaced by getCOMPort; it must only be written to through usbPortWrite, which checks
 * comFlag before writing.
 */
Serial usbPort;

int angleMode;
String anyStr = "";
int anyVal = 0;
int comCnt = 0;
/**
 * 1 while a serial port is open, 0 otherwise. Servo buttons, text entry and every write are gated
 * on it, and text fields draw in red while it is 0.
 */
int comFlag = 0;
int comListLength = 0;
String comName = "";
int comPnt = 0;
int cursor = 0;
String data = "";
int dither0 = 0;
int dither1 = 0;
int dither2 = 0;
int dither3 = 0;
int ditherCnt = 0;
int ditherPhase = 0;
/**
 * Any value above 0 makes the next draw() repaint the whole panel and then clear the flag.
 */
int drawFlag = 1;
float halfRnge = 1500;
int Home0 = 1500;
int Home1 = 1200;
int Home2 = 1900;
int Home3 = 1400;
PImage img;
int index = 0;
int interval = 10;
/**
 * Countdown in draw ticks for keyboard text entry. Above 0 means entry is active and key presses
 * go to keyBoardIp instead of servo commands.
 */
int keyBrdEnt = 0;
String keyBrdmsg = "";
int keySHIFT = 0;
int keyVal = 0;
int keyDwn = 0;
/**
 * Value of timeON at the last space bar press, used to spot quick repeats.
 */
long lastSpace;
int LF = 10;
/**
 * mDown is 1 while the button is held. mTO counts ticks until the next simulated press. mX and mY
 * are the last recorded pointer position.
 */
int mDown, mON, mTO, mX, mY;
float midPnt = 1500;
String msgCh;
String msgCOM = "None";
String msgHelp = "    ";
String msgRx = "";
String msgTx = "";
int nextMillis = 0;
int period, period2;
int phase = 0;
/**
 * While above 0, draw() sends the '~' ping and runs the reply timeout.
 */
int pingON = 1;
int repCnt = 0;
int servoMin, servoMax, servoMMD, servoON;
int servoLast = 0;
int servoSwp, servo0Val, servo1Val, servo2Val, servo3Val;
int servo0LL, servo0UL, servo1LL, servo1UL, servo2LL, servo2UL, servo3LL, servo3UL;
float sinAmp = 0;
int sine0 = 0;
int sine1 = 0;
int sine2 = 0;
int sine3 = 0;
int spaceEnt = 0;
int TB = 0;
int TG = 0;
// Text Colour for servo limits
// Uses Red if Servo is not connected
int TR = 0;
int tick = 0;
int timeCnt = 0;
int timeCntDel = 0;
/**
 * Counts draw ticks, one per interval, rather than milliseconds.
 */
long timeON = 0;
int upDwnFlg = 0;
/**
 * Step size for limit buttons. mouseRepeat grows it while a button is held, and mouseRelease sets
 * it back to 1.
 */
int valInc=1;


float sineTarget;

/**
 * Mouse And Keyboard Controlled Servo Driver
 * Using an Arduino
 *
 *   4 Servos
 *   Individual Servo Limits Set Using Buttons
 *   Servo Dither for Test Purposes
 *   Servo Sinewave Movement (For Test Purposes)
 *   USB Mouse & Keyboard Control of Servos
 *   And Reporting of Status from Arduino End
 *   USB COM Port Selected From 'Serial.list()' (Click To Try The Next Port)
 *   Ping '~' Sent Periodically, Port Closed If Nothing Is Received
 *
 *   Note:
 *     Serial comms are character based where the characters are Human readable
 *     Messages are exchanged via a USB 'virtual com port' baud=57,600
 *     Replies from the Arduino are terminated with a line feed
 */

public void setup() {
  // Mouse position readout starts hidden; clicking the top left corner toggles it.
  mON = 0;                //  Intial Mouse Mode Control: 0=OFF, 1=ON
  resetFlags();
  // Sets drawFlag, so the first draw() paints the background image before anything else.
  loadScrn(0);
  frame.setTitle("Servo_KeyBrd_Cntrl v0.1");
  // Opens a port at startup so servo buttons and pings work without a click.
  getCOMPort();
  delay(100);
  println ("Ready!");
}

/**
 * Draw Loop
 */
public void draw() {
  if (mDown > 0) {            //  If Mouse Is Down Set Timeout Timer
    // The first repeat comes 30 ticks after the press (set in mousePressed), then one every 4
    // ticks while the button stays down.
    mTO --;
    if (mTO < 1) {            //  Simulate Mouse Pressed (Used When Holding Mouse Down)
      mouseRepeat();
      mTO = 4;
    }
  }
  if (mON > 0) {
    drawMouseXY();            //  Draw XY Mouse Position Map
  }

  // If Required Draw Control Panel
  // Flag Set When Text Messages Received or Displayed or When Changes 
  // To Servo Status Has Occured
  if (drawFlag > 0) {
    // Cleared before drawing, so a drawing step that sets it again forces another repaint on the
    // next frame.
    drawFlag = 0;
    background(img);
    drawServoON();
    drawDitherON(); 
    drawSineON(); 
    drawLLMsg();
    drawULMsg();
    drawCOMMsg();
    drawRxMsg();
    if (keyBrdEnt < 1) {
      drawTxMsg();
    } 
    else {
      drawKeybrdTxt();
      // Keeps repainting every frame so the cursor in drawKeybrdTxt keeps blinking.
      drawFlag = 1;            //  Ensure Cursor Is On Whilst In Text Mode
    }
    drawHelpMsg();
  }

  //  Cursor Refresh Loop
  if (keyBrdEnt > 0) {
    // The 2000 tick entry timeout, which is about 20 seconds at a 10 ms tick. It restarts on every
    // key press.
    keyBrdEnt --;
    if (keyBrdEnt < 1) {
      drawFlag = 1;
    }
  }
  // If App Loses Focus Assume User Has Abandoned Text Entry
  if (focused == false) {
    keyBrdEnt = 0;
    drawFlag = 1;
  }

  // Wait For Next Time Tick (interval mS)
  while (millis () < nextMillis);
  nextMillis = millis() + interval;
  timeON ++ ;

  //  Dither Servos Refresh Loop
  ditherCnt ++;
  // One dither step every 21 ticks, about 210 ms. ditherPhase cycles 0 to 3, so a full dither
  // cycle of +20, -20, -20, +20 takes about 0.84 s.
  if (ditherCnt > 20) {
    ditherCnt = 0;
    ditherPhase ++;
    if (ditherPhase > 3) {
      ditherPhase = 0;
    }
    // A state of 2 (waiting to start) or 3 (stopping) also passes this test; setDither handles
    // those states.
    if (dither0 > 0) {
      setDither(0);
    }
    if (dither1 > 0) {
      setDither(1);
    }
    if (dither2 > 0) {
      setDither(2); 
    }
    if (dither3 > 0) {
      setDither(3);
    }
  }

  // Sine Wave Servo Refresh, Half Period = 'period' Refresh Ticks
  // With A Short Pause At The Midpoint Of Each Half
  if (timeCnt != period2) {
    timeCnt --;
    // At 0 the half wave ends. phase flips the sign of the swing in setSine, and the countdown
    // restarts. resetFlags sets timeCnt to 0, so the first tick after a reset lands here.
    if (timeCnt <1) {
      phase ++;
      if (phase >1) {
        phase = 0;
      }
      timeCnt = period;
      // Arms the hold at the midpoint for the half wave that now begins.
      timeCntDel = 30;
    }
  } 
  else {
    timeCntDel --;
    if (timeCntDel < 1) {
      timeCnt --;
    }
  }
  // Maps timeCnt to a value from 0 to 1. For example, timeCnt 100 gives about 0, timeCnt 50 gives
  // 1.0 (the held peak), and timeCnt 25 gives about 0.71.
  sinAmp = sin(timeCnt * 3.14f/period);

  // Set Servos If Requested
  if (sine0 >0) {
    setSine(0);
  }
  if (sine1 >0) {
    setSine(1);
  }
  if (sine2 >0) {
    setSine(2);
  }
  if (sine3 >0) {
    setSine(3);
  }
  
  // Refresh ping Timer
  // If Connection Fails Assume USB Disconnect, Reconnect, Or Power Failure
  if (pingON > 0) {
    // A ping goes out every 20 ticks, about 200 ms.
    tick --;
    if (tick < 1) {
      tick = 20;
      usbPortWrite("~");
    }
    // serialEvent sets comCnt back to 100 on every line received. If no reply arrives for about 99
    // ticks (about 1 s), the port is closed and shown as "----".
    if (comCnt > 0) {
      comCnt --;
      // The test is == 1, not < 1, so the close runs once and the counter then stays at 0 until a
      // new port or message rearms it.
      if (comCnt == 1) {
        usbPort.stop();
        comFlag = 0;
        msgCOM = "----";
        drawFlag = 1;
      }
    }
  }
}

/**
 * keyBoardIp
 *
 *  Keyboard Text
 */
public void keyBoardIp() {
  // Restarts the entry timeout on every key, so entry only ends after 2000 idle ticks.
  keyBrdEnt =2000;                      //  Cursor Timeout Time
  drawFlag = 1;                         //  Refresh Main Screen
  //  Get Key Press
  anyStr = str(key);
  anyStr = anyStr.toUpperCase();

  //  Ignore ALT, CTRL, Shift single Keypresses
  if (keyCode == ALT) {
    return;
  }
  if (keyCode == CONTROL) {
    return;
  }
  if (keyCode == SHIFT) {
    return;
  }

  switch (key) {
  // 255 is the value keyPressed puts in place of ESC.
  case 255:
    // Escape (Remapped In keyPressed) Ends Text Entry
    keyBrdEnt = 0;
    break;

  // RETURN and ENTER both send, so either line-end key works on any platform. The text goes out
  // without a terminator.
  case RETURN:
    // Send Command To Arduino
    usbPortWrite(keyBrdmsg);
    keyBrdmsg="";
    break;

  case ENTER:
    // Send Command To Arduino
    usbPortWrite(keyBrdmsg);
    keyBrdmsg="";
    break;

  case BACKSPACE:
    if (keyBrdmsg.length() > 0) {
      anyVal = keyBrdmsg.length();
      println ("anyVal="+anyVal);
      if (anyVal == 1) {
        keyBrdmsg = "";
      } 
      else {
        keyBrdmsg = keyBrdmsg.substring(0, anyVal-1);
      }
    }
    break;

  default:
    // Caps the text at 19 characters so it fits the entry box drawn in drawKeybrdTxt. Coded keys
    // (arrows, function keys) add nothing.
    if ((keyBrdmsg.length() < 19)&&(key != CODED)) {  
      keyBrdmsg = keyBrdmsg + anyStr;
    }
  }

  // Arrow keys end text entry. They have already passed through the default branch above, which
  // appends no coded key.
  if (key == CODED) {
    switch (keyCode) {
    case UP:
      keyBrdEnt = 0;
      break;
    case DOWN:
      keyBrdEnt = 0;
      break;
    case LEFT:
      keyBrdEnt = 0;
      break;
    case RIGHT:
      keyBrdEnt = 0;
      break;
    }
  }
}


/*
 * keyPressed
 *
 *  Read Any Key Press
 *  Send Matching Commands To Serial Port
 */
public void keyPressed() {
  keyDwn = 1;
  //  Change Escape Into Permanent Code
  if (key == ESC) {
    // Processing quits the sketch when ESC is left in key after keyPressed. Replacing it with 255
    // keeps the app running and lets keyBoardIp use 255 as its exit key.
    key = 255;
  }
  keyVal = key;
  //  Send Key Presses To Keyboard Editor
  if (keyBrdEnt > 0) {
    keyBoardIp();
    return;
  }

  anyStr = str(key);
  anyStr = anyStr.toUpperCase();
  // Upper-casing makes lowercase and capital letters send the same command. With Shift held, the
  // command is sent with a "KL." prefix.
  switch (anyStr) {

  case "A":
    if (keySHIFT > 0) {
      msgTx = "KL.KA.";
    } 
    else {
      msgTx = "KA.";
    }
    usbPortWrite(msgTx);
    drawFlag = 1;
    break;

  case "D":
    if (keySHIFT > 0) {
      msgTx = "KL.KD.";
    } 
    else {
      msgTx = "KD.";
    }
    usbPortWrite(msgTx);
    drawFlag = 1;
    break;

  case "S":
    if (keySHIFT > 0) {
      msgTx = "KL.KS.";
    } 
    else {
      msgTx = "KS.";
    }
    usbPortWrite(msgTx);
    drawFlag = 1;
    break;

  case "W":
    if (keySHIFT > 0) {
      msgTx = "KL.KW.";
    } 
    else {
      msgTx = "KW.";
    }
    usbPortWrite(msgTx);
    drawFlag = 1;
    break;

  case " ":
            //  Quickly Repeated SpaceBar Presses Cycle Through RP0, RP1, RP2
    if (timeON-lastSpace < 100) {
      spaceEnt ++;
    }
    else {
      spaceEnt = 0;
    }
    if (spaceEnt>2) {
      spaceEnt=0;
    }
    switch (spaceEnt) {
    case  0:
      msgTx = "RP0.";
      break;

    case  1:
      msgTx = "RP1.";
      break;

    case  2:
      msgTx = "RP2.";
      break;
    }

    usbPortWrite(msgTx);
    drawFlag = 1;
    lastSpace = timeON;
    break;
  }


  // Arrow Key Causes Key Value Of '65535', Real Key Value Is In "keyCode"
  if (key == CODED) {
    //  Check If User Is 'Shifting'
    if (keyCode == SHIFT) {
      keySHIFT = 1;
    }
    switch (keyCode) {
    case UP:
      if (keySHIFT > 0) {
        msgTx = "KL.K^.";
      } 
      else {
        msgTx = "K^.";
      }
      usbPortWrite(msgTx);
      drawFlag = 1;
      break;
    case DOWN:
      if (keySHIFT > 0) {
        msgTx = "KL.Kv.";
      } 
      else {
        msgTx = "Kv.";
      }
      usbPortWrite(msgTx);
      drawFlag = 1;
      break;
    case LEFT:
      if (keySHIFT > 0) {
        msgTx = "KL.K<.";
      } 
      else {
        msgTx = "K<.";
      }
      usbPortWrite(msgTx);
      drawFlag = 1;
      break;
    case RIGHT:
      if (keySHIFT > 0) {
        msgTx = "KL.K>.";
      } 
      else {
        msgTx = "K>.";
      }
      usbPortWrite(msgTx);
      drawFlag = 1;
      break;
    }
  }
}

/*
 * keyReleased
 *
 *  Read Now Key Is Up
 */
public void keyReleased() {
  keyDwn = 0;
  //  User Is No Longer 'Shifting'
  if (keyCode == SHIFT) {
    keySHIFT = 0;
  }
}

/**
 * mouseDragged     
 * 
 * Records Mouse Movement, Last position Updates (mX,mY)
 */
public void mouseDragged() {
  mX=mouseX;
  mY=mouseY;
}

/**
 * mouseMoved     
 * 
 * Records Mouse Movement, Last position Updates (mX,mY)
 */
public void mouseMoved() {
  mX=mouseX;
  mY=mouseY;
  // Updates the status line help text as the pointer moves.
  returnHelpMsg();
}

/**
 * mousePressed     
 * 
 * Reads Controller Buttons
 */
public void mousePressed() {
  mDown = 1;
  // Delay of 30 ticks (about 300 ms) before the first auto-repeat of a held button.
  mTO = 30;

  // toggleMouseON
  if ((mX < 26)&&(mY < 26)) {
    toggleMouseON();
  }

  // RESET Button
  if ((mX > 18)&&(mX < 91)&&(mY > 48)&&(mY < 112)) {
    sendRESET();
  }

  //  If USB Commport Active Check Servo Controls
  //    If No USB Commport No Point Trying To Send Data
  if (comFlag > 0) {
    // Servo All OFF & ON Buttons
    if ((mY > 47)&&(mY < 90)) { 
      // The OFF and ON ranges share no pixel: OFF ends at 336 and ON starts at 337.
      if ((mX > 283)&&(mX < 337)) {
        setServoOFF();
      }
      if ((mX > 336)&&(mX < 389)) {
        setServoON();
      }
    }

    // Top Row Upper Limit Setting Buttons
    if ((mY >= 62)&&(mY <= 92)) {
      // Servo 1
      if ((mX >= 134)&&(mX <= 149)) {
        set1ULValDwn();
      }
      if ((mX >= 150)&&(mX <= 190)) {
        set1ULToVal();
      }
      if ((mX >= 191)&&(mX <= 206)) {
        set1ULValUp();
      }

      // Servo2
      if ((mX >= 467)&&(mX <= 483)) {
        set2ULValDwn();
      }
      if ((mX >= 484)&&(mX <= 523)) {
        set2ULToVal();
      }
      if ((mX >= 524)&&(mX <= 539)) {
        set2ULValUp();
      }
    }

    // Top Servo Dither Buttons
    if ((mY >= 66)&&(mY <= 89)) {
      if ((mX >= 208)&&(mX <= 233)) {
        ToggleDither(1);
      }
      if ((mX >= 541)&&(mX <= 566)) {
        ToggleDither(2);
      }
    }

    // Top Servo Sine Buttons
    if ((mY >= 90)&&(mY <= 110)) {
      if ((mX >= 208)&&(mX <= 233)) {
        ToggleSine(1);
      }
      if ((mX >= 541)&&(mX <= 566)) {
        ToggleSine(2);
      }
    }

    // Forward / Backward Servo Movement Buttons
    if ((mY >= 96)&&(mY <= 135)) {
      // W
      if ((mX >= 144)&&(mX <= 196)) {
        sendUSB("KW.");
      }
      // UP
      if ((mX >= 477)&&(mX <= 529)) {
        sendUSB("K^.");
      }
    }

    // Left / Right Servo Movement Buttons
    if ((mY >= 136)&&(mY <= 176)) {
      // A
      if ((mX >= 93)&&(mX <= 144)) {
        sendUSB("KA.");
      }
      // S
      if ((mX >= 145)&&(mX <= 195)) {
        sendUSB("KS.");
      }
      // D
      if ((mX >= 196)&&(mX <= 246)) {
        sendUSB("KD.");
      }

      // LEF
      if ((mX >= 427)&&(mX <= 477)) {
        sendUSB("K<.");
      }
      // DWN
      if ((mX >= 478)&&(mX <= 528)) {
        sendUSB("Kv.");
      }
      // RIGHT
      if ((mX >= 529)&&(mX <= 579)) {
        sendUSB("K>.");
      }
    }

    // Bottom Dither & Sine Buttons
    if ((mY >= 117)&&(mY <= 139)) {
    // Sine
      if ((mX >= 271)&&(mX <= 295)) {
        ToggleSine(3);
      }
      if ((mX >= 604)&&(mX <= 628)) {
        ToggleSine(0);
      }
    // Dither
      if ((mX >= 296)&&(mX <= 320)) {
        ToggleDither(3);
      }
      if ((mX >= 629)&&(mX <= 652)) {
        ToggleDither(0);
      }
    }
    
    // Bottom Upper & Lower Limit Setting Buttons
    if ((mY >= 143)&&(mY <= 173)) {
      // Servo 3
      if ((mX >= 20)&&(mX <= 35)) {
        set3ULValDwn();
      }
      if ((mX >= 36)&&(mX <= 75)) {
        set3ULToVal();
      }
      if ((mX >= 76)&&(mX <= 92)) {
        set3ULValUp();
      }
      if ((mX >= 248)&&(mX <= 264)) {
        set3LLValDwn();
      }
      if ((mX >= 265)&&(mX <= 304)) {
        set3LLToVal();
      }
      if ((mX >= 305)&&(mX <= 320)) {
        set3LLValUp();
      }
    }
    
    // Bottom Upper Lower LImit Setting Buttons
    if ((mY >= 143)&&(mY <= 173)) {
      // Servo 0
      if ((mX >= 352)&&(mX <= 368)) {
        set0ULValDwn();
      }
      if ((mX >= 369)&&(mX <= 409)) {
        set0ULToVal();
      }
      if ((mX >= 410)&&(mX <= 425)) {
        set0ULValUp();
      }
      if ((mX >= 581)&&(mX <= 597)) {
        set0LLValDwn();
      }
      if ((mX >= 598)&&(mX <= 637)) {
        set0LLToVal();
      }
      if ((mX >= 638)&&(mX <= 653)) {
        set0LLValUp();
      }
    }
    
    // Lower Limit Setting Buttons
    if ((mY >= 180)&&(mY <= 210)) {
      // Servo 1
      if ((mX >= 134)&&(mX <= 149)) {
        set1LLValDwn();
      }
      if ((mX >= 150)&&(mX <= 190)) {
        set1LLToVal();
      }
      if ((mX >= 191)&&(mX <= 206)) {
        set1LLValUp();
      }
      // Servo 2
      if ((mX >= 467)&&(mX <= 483)) {
        set2LLValDwn();
      }
      if ((mX >= 484)&&(mX <= 523)) {
        set2LLToVal();
      }
      if ((mX >= 524)&&(mX <= 539)) {
        set2LLValUp();
      }
    }
    
    // Home & Reset Position Buttons
    if ((mY >= 194)&&(mY <= 233)) {
      if ((mX >= 285)&&(mX <= 336)) {
        sendHomeCmd();
      }
      if ((mX >= 337)&&(mX <= 387)) {
        sendRPosCmd();
      }
    }
  }

  // COM Port Button
  if ((mX >= 62)&&(mX <= 150)&&(mY >= 242)&&(mY <= 265)) {
    //  Left Click Recheck Commport
    //  Other Clicks Close CommPort
    if (mouseButton == LEFT) {
      getCOMPort();
    } 
    else {
      endCOMPort();
    }
  }

  // Copy Text Received From Arduino
  if ((mX >= 189)&&(mX <= 472)&&(mY >= 242)&&(mY <= 265)) {
    GClip.copy(msgRx);    
  }

  // KeyBoard Text Entry Control
  //   Don't Allow Text Entry When No Servo Connection Is Working
  if ((mX >= 512)&&(mX <= 650)&&(mY >= 242)&&(mY <= 265)) {
    if (comFlag > 0) {
      keyBrdEnt = 2000;
      keyBrdmsg = "";
      drawFlag = 1;
    }
  } 
  //  Clicking Elsewhere Ends Keyboard Text Entry
  else {
    keyBrdEnt = 0;
    drawFlag = 1;
  }
}

/**
 * mouseReleased     
 * 
 * Reads Controller Buttons
 */
public void mouseReleased() {
  mX=mouseX;
  mY=mouseY;
  mDown = 0;
  // Stops the repeat and the step growth built up while the button was held.
  repCnt = 0;
  valInc = 1;
}

/**
 * mouseRepeat     
 * 
 * Reads Controller Buttons On Timer
 */
public void mouseRepeat() {
  mX=mouseX;
  mY=mouseY;
  
  // Only + and - style buttons repeat. The set-to-value and toggle buttons are left out, so
  // holding one of them does not keep firing it.
  if (comFlag > 0) {
     // Top Row Upper Limit Setting Buttons
    if ((mY >= 62)&&(mY <= 92)) {
      // Servo 1
      if ((mX >= 134)&&(mX <= 149)) {
        set1ULValDwn();
      }
      if ((mX >= 191)&&(mX <= 206)) {
        set1ULValUp();
      }
      // Servo 2
      if ((mX >= 467)&&(mX <= 483)) {
        set2ULValDwn();
      }
      if ((mX >= 524)&&(mX <= 539)) {
        set2ULValUp();
      }
    }
    // Forward / Backward Servo Movement Buttons
    if ((mY >= 96)&&(mY <= 135)) {
      // W
      if ((mX >= 144)&&(mX <= 196)) {
        sendUSB("KW.");
      }
      // UP
      if ((mX >= 477)&&(mX <= 529)) {
        sendUSB("K^.");
      }
    }
    // Left / Right Servo Movement Buttons
    if ((mY >= 136)&&(mY <= 176)) {
      // A
      if ((mX >= 93)&&(mX <= 144)) {
        sendUSB("KA.");
      }
      // S
      if ((mX >= 145)&&(mX <= 195)) {
        sendUSB("KS.");
      }
      // D
      if ((mX >= 196)&&(mX <= 246)) {
        sendUSB("KD.");
      }

      // LEF
      if ((mX >= 427)&&(mX <= 477)) {
        sendUSB("K<.");
      }
      // DWN
      if ((mX >= 478)&&(mX <= 528)) {
        sendUSB("Kv.");
      }
      // RIGHT
      if ((mX >= 529)&&(mX <= 579)) {
        sendUSB("K>.");
      }
    }
    // Bottom Upper Lower LImit Setting Buttons
    if ((mY >= 143)&&(mY <= 173)) {
      // Servo 0 & 3
      if ((mX >= 20)&&(mX <= 35)) {
        set3ULValDwn();
      }
      if ((mX >= 76)&&(mX <= 92)) {
        set3ULValUp();
      }
      if ((mX >= 248)&&(mX <= 264)) {
        set3LLValDwn();
      }
      if ((mX >= 305)&&(mX <= 320)) {
        set3LLValUp();
      }
      if ((mX >= 352)&&(mX <= 368)) {
        set0ULValDwn();
      }
      if ((mX >= 410)&&(mX <= 425)) {
        set0ULValUp();
      }
      if ((mX >= 581)&&(mX <= 597)) {
        set0LLValDwn();
      }
      if ((mX >= 638)&&(mX <= 653)) {
        set0LLValUp();
      }
    }

    // Lower Limit Setting Buttons
    if ((mY >= 180)&&(mY <= 210)) {
      // Servo 1
      if ((mX >= 134)&&(mX <= 149)) {
        set1LLValDwn();
      }
      if ((mX >= 191)&&(mX <= 206)) {
        set1LLValUp();
      }
      // Servo 2
      if ((mX >= 467)&&(mX <= 483)) {
        set2LLValDwn();
      }
      if ((mX >= 524)&&(mX <= 539)) {
        set2LLValUp();
      }
    }
    // After every 11 repeats the limit step grows by 1. For example, it is 1 for the first 11
    // repeats (about 0.44 s), then 2, then 3, which speeds up long adjustments.
    repCnt++;
    if (repCnt>10) {
      repCnt=0;
      valInc++;
    }
  }
}

/**
 * serialEvent     
 * 
 * Receives Messages From The Arduino
 */
public void serialEvent(Serial usbPort) {
  int msgLen = 0, anyVal;
  String anyStr;
  // Any received line, pings included, rearms the timeout in draw().
  comCnt = 100;
  data = usbPort.readStringUntil(LF);

  // trim removes the line feed that bufferUntil(LF) leaves on the end of the line.
  anyStr = trim(data);
  data = "";
  
  //  Filter Out '~' Ping Messages
  if (anyStr.equals("~")) {
    return;
  }
  
  msgRx = anyStr;
  println (msgRx);
  msgLen = msgRx.length();
  //  Check Messages From Arduino Comms Port
  if (msgLen > 5) {
    // A line such as "H0=1500" sets Home0 to 1500.
    if (msgRx.substring(0, 1).equals("H")) {
      // Home Flags
      if (msgRx.substring(1, 3).equals("0=")) {
        Home0 = parseInt(msgRx.substring(3));
      }
      else if (msgRx.substring(1, 3).equals("1=")) {
        Home1 = parseInt(msgRx.substring(3));
      }
      else if (msgRx.substring(1, 3).equals("2=")) {
        Home2 = parseInt(msgRx.substring(3));
      } 
      else if (msgRx.substring(1, 3).equals("3=")) {
        Home3 = parseInt(msgRx.substring(3));
      }
    } 
    else if (msgRx.substring(0, 2).equals("SN")) {
      // Servo Limits
      if (msgRx.substring(2, 5).equals("0LL")) {
        servo0LL = parseInt(msgRx.substring(5));
      } 
      else if (msgRx.substring(2, 5).equals("0UL")) {
        servo0UL = parseInt(msgRx.substring(5));
      } 
      else if (msgRx.substring(2, 5).equals("1LL")) {
        servo1LL = parseInt(msgRx.substring(5));
      } 
      else if (msgRx.substring(2, 5).equals("1UL")) {
        servo1UL = parseInt(msgRx.substring(5));
      } 
      else if (msgRx.substring(2, 5).equals("2LL")) {
        servo2LL = parseInt(msgRx.substring(5));
      } 
      else if (msgRx.substring(2, 5).equals("2UL")) {
        servo2UL = parseInt(msgRx.substring(5));
      } 
      else if (msgRx.substring(2, 5).equals("3LL")) {
        servo3LL = parseInt(msgRx.substring(5));
      } 
      else if (msgRx.substring(2, 5).equals("3UL")) {
        servo3UL = parseInt(msgRx.substring(5));
      }
    }
  }
  if (msgLen > 3) {
    // Servo Vals
    if (msgRx.substring(0, 2).equals("SV")) {
      if (msgRx.substring(2, 3).equals("0")) {
        // A line such as "SV0=1520" skips the separator at index 3. With Home0 = 1500 the line is
        // shown as "SV0=1520     H+20". A value below home shows a minus sign, which str()
        // supplies.
        servo0Val = parseInt(msgRx.substring(4));
        anyVal = servo0Val - Home0;
        anyStr = "H";
        if (anyVal>=0) {
          anyStr = "H+";
        }
        msgRx = msgRx + "     " + anyStr + str(anyVal);
      } 
      else if (msgRx.substring(2, 3).equals("1")) {
        servo1Val = parseInt(msgRx.substring(4));
        anyVal = servo1Val - Home1;
        anyStr = "H";
        if (anyVal>=0) {
          anyStr = "H+";
        }
        msgRx = msgRx + "     " + anyStr + str(anyVal);
      }
      else if (msgRx.substring(2, 3).equals("2")) {
        servo2Val = parseInt(msgRx.substring(4));
        anyVal = servo2Val - Home2;
        anyStr = "H";
        if (anyVal>=0) {
          anyStr = "H+";
        }
        msgRx = msgRx + "     " + anyStr + str(anyVal);
      }
      else if (msgRx.substring(2, 3).equals("3")) {
        servo3Val = parseInt(msgRx.substring(4));
        anyVal = servo3Val - Home3;
        anyStr = "H";
        if (anyVal>=0) {
          anyStr = "H+";
        }
        msgRx = msgRx + "     " + anyStr + str(anyVal);
      }
    }
  }
  // Every non-ping line triggers a repaint so the Rx field and the limits update.
  drawFlag = 1;
}

/**
 * Return Mouse Position Help Text
 * 
 * Help Message Displays What The Mouse Is Looking At
 */
public void returnHelpMsg() {
  // The else-if chain checks the areas in order, so where regions overlap, the first match wins.
  int pad, len;
  // Information String To Pass To Status Line
  msgHelp = "";
  //  Reset Button
  if ((mX >= 19)&&(mY >= 50)&&(mX <= 90)&&(mY <= 113)) {
    msgHelp = "[Click] To RESET The Arduino And This App";
  }
  // Robot / Servo ALL OFF & ON Button
  else if ((mX >= 285)&&(mY >= 49)&&(mX <= 336)&&(mY <= 90)) {
    msgHelp = "[Click] To Turn All Servo PWM OFF";
  }
  else if ((mX >= 337)&&(mY >= 49)&&(mX <= 389)&&(mY <= 90)) {
    msgHelp = "[Click] To Turn All Servo PWM ON For 2 Seconds";
  }  
  // Reach Robot APP
  else if ((mX >= 575)&&(mY >= 15)&&(mX <= 664)&&(mY <= 90)) {
    msgHelp = "Reach Robot App Written In 'Processing' C++";
  }  
  // Top Upper Limit Button
  else if (((mY >= 62)&&(mX >= 134)&&(mY <= 92)&&(mX <= 206))) {
    // Servo 1
    if ((mX >= 134)&&(mX <= 149)) {
      msgHelp = "[Click] To Decrease Servo 1 UL Value";
    }
    if ((mX >= 150)&&(mX <= 190)) {
      msgHelp = "[Click] To Set Servo 1 UL To Current Servo 1 Value";
    }
    if ((mX >= 191)&&(mX <= 206)) {
      msgHelp = "[Click] To Increase Servo 1 UL Value";
    }
  }
  else if (((mX >= 467)&&(mY >= 62)&&(mX <= 539)&&(mY <= 92))) {
    // Servo 2
    if ((mX >= 467)&&(mX <= 483)) {
      msgHelp = "[Click] To Decrease Servo 2 UL Value";
    }
    if ((mX >= 484)&&(mX <= 523)) {
      msgHelp = "[Click] To Set Servo 2 UL To Current Servo 2 Value";
    }
    if ((mX >= 524)&&(mX <= 539)) {
      msgHelp = "[Click] To Increase Servo 2 UL Value";
    }
  }
  // Bottom Upper Limit Button
  else if (((mX >= 20)&&(mY >= 143)&&(mX <= 92)&&(mY <= 173))) {
    // Servo 3
    if ((mX >= 20)&&(mX <= 35)) {
      msgHelp = "[Click] To Decrease Servo 3 UL Value";
    }
    if ((mX >= 36)&&(mX <= 75)) {
      msgHelp = "[Click] To Set Servo 3 UL To Current Servo 3 Value";
    }
    if ((mX >= 76)&&(mX <= 92)) {
      msgHelp = "[Click] To Increase Servo 3 UL Value";
    }
  }
  else if (((mX >= 248)&&(mY >= 143)&&(mX <= 320)&&(mY <= 173))) {
    // Servo 3
    if ((mX >= 248)&&(mX <= 264)) {
      msgHelp = "[Click] To Decrease Servo 3 LL Value";
    }
    if ((mX >= 265)&&(mX <= 304)) {
      msgHelp = "[Click] To Set Servo 3 LL To Current Servo 3 Value";
    }
    if ((mX >= 305)&&(mX <= 320)) {
      msgHelp = "[Click] To Increase Servo 3 LL Value";
    }
  }
  else if (((mX >= 352)&&(mY >= 143)&&(mX <= 425)&&(mY <= 173))) {
    // Servo 0
    if ((mX >= 352)&&(mX <= 368)) {
      msgHelp = "[Click] To Decrease Servo 0 UL Value";
    }
    if ((mX >= 369)&&(mX <= 409)) {
      msgHelp = "[Click] To Set Servo 0 UL To Current Servo 0 Value";
    }
    if ((mX >= 410)&&(mX <= 425)) {
      msgHelp = "[Click] To Increase Servo 0 UL Value";
    }
  }
  else if (((mX >= 581)&&(mY >= 143)&&(mX <= 653)&&(mY <= 173))) {
    // Servo 0
    if ((mX >= 581)&&(mX <= 597)) {
      msgHelp = "[Click] To Decrease Servo 0 LL Value";
    }
    if ((mX >= 598)&&(mX <= 637)) {
      msgHelp = "[Click] To Set Servo 0 LL To Current Servo 0 Value";
    }
    if ((mX >= 638)&&(mX <= 653)) {
      msgHelp = "[Click] To Increase Servo 0 LL Value";
    }
  }
  // Lower Limit Buttons
  else if ((mY >= 180)&&(mY <= 210)&&(((mX >= 134)&&(mX <= 206))||((mX >= 467)&&(mX <= 539)))) {
    // Servo 1
    if ((mX >= 134)&&(mX <= 149)) {
      msgHelp = "[Click] To Decrease Servo 1 LL Value";
    }
    if ((mX >= 150)&&(mX <= 190)) {
      msgHelp = "[Click] To Set Servo 1 LL To Current Servo 1 Value";
    }
    if ((mX >= 191)&&(mX <= 206)) {
      msgHelp = "[Click] To Increase Servo 1 LL Value";
    }
    // Servo 2
    if ((mX >= 467)&&(mX <= 483)) {
      msgHelp = "[Click] To Decrease Servo 2 LL Value";
    }
    if ((mX >= 484)&&(mX <= 523)) {
      msgHelp = "[Click] To Set Servo 2 LL To Current Servo 2 Value";
    }
    if ((mX >= 524)&&(mX <= 539)) {
      msgHelp = "[Click] To Increase Servo 2 LL Value";
    }
  }

  // Top Dither Button
  else if ((mY >= 66)&&(mY <= 89)) {
    // Servo 1
    if ((mX >= 208)&&(mX <= 233)) {
      msgHelp = "[Click] To Toggle Servo 1 Dither ON/OFF";
    }
    // Servo 2
    if ((mX >= 541)&&(mX <= 566)) {
      msgHelp = "[Click] To Toggle Servo 2 Dither ON/OFF";
    }
  }

  // Top Sinewave Button
  else if ((mY >= 88)&&(mY <= 110)&&(((mX >= 208)&&(mX <= 233))||((mX >= 541)&&(mX <= 566)))) {
    // Servo 1
    if ((mX >= 208)&&(mX <= 233)) {
      msgHelp = "[Click] To Toggle Servo 1 Sinewave ON/OFF";
    }
    // Servo 2
    if ((mX >= 541)&&(mX <= 566)) {
      msgHelp = "[Click] To Toggle Servo 2 Sinewave ON/OFF";
    }
  }

  // Bottom Sinewave & Dither Buttons
  else if ((mY >= 117)&&(mY <= 139)&&(((mX >= 271)&&(mX <= 320))||((mX >= 604)&&(mX <= 652)))) {
    // Servo 3
    if ((mX >= 271)&&(mX <= 295)) {
      msgHelp = "[Click] To Toggle Servo 3 Sinewave ON/OFF";
    }
    if ((mX >= 296)&&(mX <= 320)) {
      msgHelp = "[Click] To Toggle Servo 3 Dither ON/OFF";
    }
    // Servo 0
    if ((mX >= 604)&&(mX <= 628)) {
      msgHelp = "[Click] To Toggle Servo 0 Sinewave ON/OFF";
    }
    if ((mX >= 629)&&(mX <= 652)) {
      msgHelp = "[Click] To Toggle Servo 0 Dither ON/OFF";
    }
  }
  // 'W' Key
  else if ((mX >= 144)&&(mY >= 95)&&(mX <= 196)&&(mY <= 135)) {
    msgHelp = "[Click] Or Press 'W' To Increase Servo 1 Value";
  }

  // 'UP' Key
  else if ((mX >= 477)&&(mY >= 95)&&(mX <= 528)&&(mY <= 135)) {
    msgHelp = "[Click] Or Press 'Up Arrow' To Increase Servo 2 Value";
  }

  // 'A' Key
  else if ((mX >= 94)&&(mY >= 135)&&(mX <= 145)&&(mY <= 176)) {
    msgHelp = "[Click] Or Press 'A' To Increase Servo 3 Value";
  }

  // 'S' Key
  else if ((mX >= 146)&&(mY >= 135)&&(mX <= 195)&&(mY <= 176)) {
    msgHelp = "[Click] Or Press 'S' To Decrease Servo 1 Value";
  }

  // 'D' Key
  else if ((mX >= 196)&&(mY >= 135)&&(mX <= 246)&&(mY <= 176)) {
    msgHelp = "[Click] Or Press 'D' To Decrease Servo 3 Value";
  }

  // 'Left Arrow' Key
  else if ((mX >= 427)&&(mY >= 135)&&(mX <= 477)&&(mY <= 176)) {
    msgHelp = "[Click] Or Press 'Left Arrow' To Increase Servo 0 Value";
  }

  // 'Down Arrow' Key
  else if ((mX >= 478)&&(mY >= 135)&&(mX <= 528)&&(mY <= 176)) {
    msgHelp = "[Click] Or Press 'Down Arrow' To Decrease Servo 2 Value";
  }

  // 'Right Arrow' Key
  else if ((mX >= 529)&&(mY >= 135)&&(mX <= 579)&&(mY <= 176)) {
    msgHelp = "[Click] Or Press 'Right Arrow' To Decrease Servo 0 Value";
  }


  // 'Home' Message Button
  else if ((mX >= 285)&&(mY >= 194)&&(mX <= 336)&&(mY <= 233)) {
    msgHelp = "[Click] To Send A 'Home' Position Command";
  }
  // 'Reset' Message Button
  else if ((mX >= 337)&&(mY >= 194)&&(mX <= 387)&&(mY <= 233)) {
    msgHelp = "[Click] To Send A 'Reset' Position Command";
  }
  // USB Comm Button
  else if ((mX >= 63)&&(mY >= 242)&&(mX <= 149)&&(mY <= 266)) {
    if (comFlag < 1) {
      msgHelp = "[Click] To Reinitialise USB COM Port";
    } 
    else {
      msgHelp = "USB COM Port Connected At 57600 baud.           [Click] To Reinitialise";
    }
  }

  // Rx Message Window
  else if ((mX >= 189)&&(mY >= 242)&&(mX <= 472)&&(mY <= 266)) {
    msgHelp = "Latest Text Message Received From The Arduino.   [Click] To Copy";
  }

  // Tx Message Button
  else if ((mX >= 512)&&(mY >= 242)&&(mX <= 650)&&(mY <= 266)) {
    if (keyBrdEnt < 1) {
      msgHelp = "Latest Text Command Sent To The Arduino.   [Click] To Enter Text";
    } 
    else {
      msgHelp = "Enter Text + [RET]      [ESC] To Exit      [Clikck] To Clear Field";
    }
  }
  // Status Line Area
  else if ((mX >= 63)&&(mY >= 274)&&(mX <= 544)&&(mY <= 299)) {
    msgHelp = "        Hello";
  }

  // Author Button
  else if ((mX >= 549)&&(mY >= 278)&&(mX <= 663)&&(mY <= 298)) {
    msgHelp = "Developed By: Alex Morgan";
  } 

  // No Button
  else {
    msgHelp = "";
  }

  //  Center Text In Status Line
  len = msgHelp.length();
  // Centres the text by putting 49 - len/2 spaces in front. For example, a 40-character message
  // gets 29 spaces. Text of 98 characters or more gets no padding.
  pad = len/2;
  if (pad<49) {
    pad = 49-pad;
    for (int i=0; i<pad; i++) {
      msgHelp = " "+msgHelp;
    }
  }
  drawFlag = 1;
}

/**
 * drawCOMMsg 
 *
 */
public void drawCOMMsg() {
  if (comFlag < 1) {
    // Shows the port name in red while unconnected. TR goes back to 0 afterwards so other fields
    // draw in the normal colour.
    TR=255;
  }
  drawTxtField (msgCOM, 68, 247);
  TR=0;
}

/**
 * drawDitherON
 * 
 * Draw Dither Indicators
 */
public void drawDitherON() {
  strokeWeight(3);
  noFill();

  // State 1 (running) is drawn red and state 2 (waiting for phase 0) blue. State 3 (stopping)
  // draws no box.
  if (dither0 == 1) {
    stroke (255, 0, 0);   // Red
    rect (628, 116, 24, 24);
  }
  if (dither0 == 2) {
    stroke (0, 0, 255);   // Blue 
    rect (628, 116, 24, 24);
  }
  if (dither1 == 1) {
    stroke (255, 0, 0);   // Red
    rect (208, 66, 25, 23);
  }
  if (dither1 == 2) {
    stroke (0, 0, 255);   // Blue 
    rect (208, 66, 25, 23);
  }
  if (dither2 == 1) {
    stroke(255, 0, 0);   // Red
    rect (541, 66, 25, 23);
  }
  if (dither2 == 2) {
    stroke(0, 0, 255);   // Blue 
    rect (541, 66, 25, 23);
  }
  if (dither3 == 1) {
    stroke (255, 0, 0);   // Red 
    rect (295, 116, 24, 24);
  }
  if (dither3 == 2) {
    stroke (0, 0, 255);   // Blue 
    rect (295, 116, 24, 24);
  }
}

/**
 * drawHelpMsg
 * 
 * Draw Help Text
 */
public void drawHelpMsg() {
  TB=255;
  drawTxtField (msgHelp, 68, 280);
  TB=0;
}


/**
 * drawLamps
 * 
 * NOT USED
 */
public void drawLamps() {
  fill(20, 210, 0);               // Green
  stroke(0, 0, 0);                // Black
  strokeWeight(1);
  if (angleMode < 1) {
    rect (649, 69, 9, 29);
  } 
  else {
    rect (649, 109, 9, 29);
  }
  fill(255, 50, 0);               // ORANGER
}

/**
 * drawLLMsg
 *
 * Draw Servo Lower Limit Values
 */
public void drawLLMsg() {
  //  Servo 0
  drawTxtField (str(servo0LL), 600, 150);
  TR=0;
  //  Servo 1
  drawTxtField (str(servo1LL), 154, 188);
  TR=0;
  //  Servo 2
  drawTxtField (str(servo2LL), 486, 188);
  TR=0;
  //  Servo 3
  drawTxtField (str(servo3LL), 268, 150);
  TR=0;
}
  
/**
 * drawMouseXY
 * 
 * Draw Mouse XY Position
 *   Used for some testing and development
 */
public void drawMouseXY() {
  // Save Mouse Position
  mX=mouseX;
  mY=mouseY;
  fill(200, 200, 200);             // Gray
  rect (10, 8, 50, 44);
  fill(0, 0, 0);                   // Black
  text ("X="+ mX, 12, 20);
  text ("Y="+ mY, 12, 34);
  text ("K="+ keyVal, 12, 48);
}

/**
 * drawRxMsg
 * 
 * Draw Recieved Message (Truncate Line If Too Long)
 */
public void drawRxMsg() {
  anyStr = msgRx;
  // Cuts the text to 40 characters plus "..." so it stays inside the Rx box.
  if (anyStr.length()>40) {
    anyStr = anyStr.substring(0, 40) + "...";
  }
  drawTxtField (anyStr, 195, 247);
}

/**
 * drawServoON 
 *
 */
public void drawServoON() {
  strokeWeight(3);
  // Outlines the ON button in red while servos are on, otherwise the OFF button in green.
  if (servoON > 0) {
    stroke (255, 0, 0);   // Red
    line (336, 49, 387, 49);
    line (387, 49, 387, 89);
    line (336, 89, 387, 89);
    line (336, 49, 336, 89);
  } 
  else {
    stroke (0, 255, 0);   // Green
    line (284, 49, 336, 49);
    line (336, 49, 336, 89);
    line (284, 89, 336, 89);
    line (284, 49, 284, 89);
  }
}

/**
 * drawSineON
 * 
 * Draw Sine Wave Indicators
 */
public void drawSineON() {
  strokeWeight(3);
  stroke (255, 0, 0);   // Red
  noFill();

  if (sine0 == 1) {
    stroke(255, 0, 0);   // Red
    rect (603, 116, 24, 24);
  }
  if (sine0 == 2) {
    stroke (0, 0, 255);   // Blue 
    rect (603, 116, 24, 24);
  }
  if (sine1 == 1) {
    stroke(255, 0, 0);   // Red
    rect (208, 88, 25, 23);
  }
  if (sine1 == 2) {
    stroke(0, 0, 255);   // Blue 
    rect (208, 88, 25, 23);
  }
  if (sine2 == 1) {
    stroke (255, 0, 0);   // Red
    rect (541, 88, 25, 23);
  }
  if (sine2 == 2) {
    stroke (0, 0, 255);   // Blue 
    rect (541, 88, 25, 23);
  }
  if (sine3 == 1) {
    stroke(255, 0, 0);   // Red 
    rect (271, 116, 24, 24);
  }
  if (sine3 == 2) {
    stroke(0, 0, 255);   // Blue 
    rect (271, 116, 24, 24);
  }
}

/**
 * drawTxMsg
 * 
 * Draw The Last Message Sent To The Arduino
 */
public void drawTxMsg() {
  drawTxtField (msgTx, 517, 247);
}

/**
 * drawKeybrdTxt
 *
 * Draw Keyboard Entry Text
 */
public void drawKeybrdTxt() {
  // The cursor blinks with a 50-frame cycle, showing "|" for the first 25 frames.
  cursor--;
  if (cursor < 1) {
    cursor = 50;
  }
  stroke (255, 0, 0);
  fill(0, 0, 0);      // Black
  rect (512, 242, 138, 25);
  //  Flash Cursor After Text
  if (cursor > 25) {
    fill(255, 255, 255);
    text (keyBrdmsg+"|", 516, 258);
  } 
  else {
    fill(255, 255, 255);
    text (keyBrdmsg, 516, 258);
  }
}

/**
 * drawTxtField
 * 
 * Draw Token Fields
 */
public void drawTxtField (String label, int x, int y) {
  // Called with noStroke and noFill, so the rect call draws nothing.
  noStroke();
  noFill();
  rect (x, y, 8+textWidth(label), 14);
  fill(TR, TG, TB);
  // Any text field drawn while no port is open is red, whatever colour TR, TG and TB set.
  if (comFlag < 1) {
    fill(255, 0, 0);            // Red
  }
  text (label, x+4, y+12);
}

/**
 * drawULMsg
 *
 * Draw Servo Upper Limit Values
 */
public void drawULMsg() {
  //  Servo 0
  drawTxtField (str(servo0UL), 372, 150);
  TR=0;
  //  Servo 1
  drawTxtField (str(servo1UL), 154, 70);
  TR=0;
  //  Servo 2
  drawTxtField (str(servo2UL), 486, 70);
  TR=0;
  //  Servo 3
  drawTxtField (str(servo3UL), 38, 150);
  TR=0;
}
/**
 * exit
 * 
 * Send RESET To Arduino Before Exit
 */
public void exit() {
  // Sent before closing so the Arduino resets when the app quits. It is only written if a port is
  // open.
  usbPortWrite("!");  //  Simulate RESET To Arduino & App
  delay(20);          //  Allow Time For Replies
  super.exit();
}

/**
 * endCOMPort
 * 
 * Disconnect Comport Port
 */
public void endCOMPort() {
  if (comFlag > 0) {
    usbPort.stop();
    comFlag = 0;
    msgCOM = "----";
    delay(100);
    drawFlag = 1;
  }
}

/**
 * getCOMPort
 * 
 * Auto Connect The Serial COM Port
 * 
 * Note:
 *   L (Left) Click Tries The Next COM Port - (Commport Highlighted in Red If Failed)
 *   Other Clicks Disconnect
 */
public void getCOMPort() {
  // Reconnecting clears all limits, dither and sine states as well.
  resetFlags();
  if (comFlag > 0) {
    usbPort.stop();
    comFlag = 0;
    msgCOM = "----";
    delay(100);
  }
  //  Cycle Through The COM Ports in 'Serial.list()'
  comListLength = Serial.list().length;
  // comPnt moves on before each try, so repeated left clicks walk through Serial.list() and wrap
  // to index 0. With a single port the same port is retried.
  if (comListLength > 0) {
    // Select The Next Port, Wrapping Back To The First
    comPnt ++;
    if (comPnt >= comListLength) {
      comPnt = 0;
    }
    comName =  Serial.list()[comPnt];
    println (comName);              // Check Which Port Was Found
    try {
      usbPort = new Serial(this, comName, 57600);
      // serialEvent then fires once per complete line instead of once per byte.
      usbPort.bufferUntil(LF);
      // Gives the new port the full reply timeout before pings can close it.
      comCnt = 100;
      comFlag = 1;
      msgCOM = comName;
    }
    catch(Exception e) {
      // If the port cannot be opened, comFlag stays 0, so every write is skipped and the field
      // shows "-Error-".
      comFlag = 0;
      msgCOM = "-Error-"; 
    }
  }
  else {
    comFlag = 0;
    msgCOM = "-NA-";
  }
}


/**
 * loadScrn 
 *
 */
public void loadScrn(int mode) {
  if (mode == 0) {
    // Large Screen
    img  = loadImage("Control Pad.png");
  }
  drawFlag = 1;
}

/**
 * resetFlags 
 *
 */
public void resetFlags() {
  angleMode = 1;
  comCnt = 0;
  dither0 = 0;
  dither1 = 0;
  dither2 = 0;
  dither3 = 0;
  drawFlag = 1;
  msgCh = "---";
  mTO = 0;
  // The half wave lasts 100 ticks plus a 30-tick hold at period2 = 50, so about 1.3 s per half
  // wave and about 2.6 s per full cycle.
  period = 100;          // Sine Wave Half Period In Refresh Ticks
  period2 = period/2;
  phase = 0;
  servoMin = 500;        // Min Position Servo Limit
  servoMax = 2600;       // Max Position Servo Limit
  // Limits start at the full 500 to 2600 range, a span of 2100.
  servoMMD = servoMax-servoMin;
  servoON = 0;           
  servoSwp = 0; 
  servo0Val = 1500;      // Servo Positions 1.5mS = Mid Range
  servo1Val = 1500;
  servo2Val = 1900;      // Initial Positions In Mid Range
  servo3Val = 1300;
  servo0LL = servoMin;   // Servo Lower Limits
  servo0UL = servoMax;   // Servo Upper Limits
  servo1LL = servoMin;
  servo1UL = servoMax;
  servo2LL = servoMin;
  servo2UL = servoMax;
  servo3LL = servoMin;
  servo3UL = servoMax;
  sine0 = 0;
  sine1 = 0;
  sine2 = 0;
  sine3 = 0;
  timeCnt = 0;

}


/**
 * sendButton
 * 
 */
public void sendButton(String msg) {
  msgTx = msg;
  usbPortWrite(msgTx);
  drawFlag = 1;
}
/**
 * sendHomeCmd 
 * 
 * Send PWM Command Accross Serial UART To USB Interface
 */  
public void sendHomeCmd() {
  dither0 = 0;
  dither1 = 0;
  dither2 = 0;
  dither3 = 0;
  sine0 = 0;
  sine1 = 0;
  sine2 = 0;
  sine3 = 0;
  msgTx = "HM.";
  usbPortWrite(msgTx);
  drawFlag = 1;
}

/**
 * send0LL 
 * 
 * Send Servo Command Accross Serial UART To USB Interface
 */  
public void send0LL() {
  msgTx = "SN0.SL"+str(servo0LL)+".";
  usbPortWrite(msgTx);
  drawFlag = 1;
}

/**
 * send1LL 
 * 
 * Send Servo Command Accross Serial UART To USB Interface
 */  
public void send1LL() {
  msgTx = "SN1.SL"+str(servo1LL)+".";
  usbPortWrite(msgTx);
  drawFlag = 1;
}

/**
 * send2LL 
 * 
 * Send Servo Command Accross Serial UART To USB Interface
 */  
public void send2LL() {
  msgTx = "SN2.SL"+str(servo2LL)+".";
  usbPortWrite(msgTx);
  drawFlag = 1;
}

/**
 * send3LL 
 * 
 * Send Servo Command Accross Serial UART To USB Interface
 */  
public void send3LL() {
  msgTx = "SN3.SL"+str(servo3LL)+".";
  usbPortWrite(msgTx);
  drawFlag = 1;
}

/**
 * sendRESET
 * 
 * Resets Servos & Arduino
 */
public void sendRESET() {
  resetFlags();
  drawFlag = 1;
  // resetFlags runs before "!" is sent, so the local limits are back at 500 and 2600 even if the
  // Arduino does not reply.
  msgTx = "!";
  usbPortWrite(msgTx);
}

/**
 * sendRPosCmd 
 * 
 * Send PWM Command Accross Serial UART To USB Interface
 */  
public void sendRPosCmd() {
  dither0 = 0;
  dither1 = 0;
  dither2 = 0;
  dither3 = 0;
  sine0 = 0;
  sine1 = 0;
  sine2 = 0;
  sine3 = 0;
  msgTx = "RM.";
  usbPortWrite(msgTx);
  drawFlag = 1;
}

/**
 * send0UL 
 * 
 * Send Servo Command Accross Serial UART To USB Interface
 */  
public void send0UL() {
  msgTx = "SN0.SU"+str(servo0UL)+".";
  usbPortWrite(msgTx);
  drawFlag = 1;
}

/**
 * send1UL 
 * 
 * Send Servo Command Accross Serial UART To USB Interface
 */  
public void send1UL() {
  msgTx = "SN1.SU"+str(servo1UL)+".";
  usbPortWrite(msgTx);
  drawFlag = 1;
}

/**
 * send2UL 
 * 
 * Send Servo Command Accross Serial UART To USB Interface
 */  
public void send2UL() {
  msgTx = "SN2.SU"+str(servo2UL)+".";
  usbPortWrite(msgTx);
  drawFlag = 1;
}

/**
 * send3UL 
 * 
 * Send Servo Command Accross Serial UART To USB Interface
 */  
public void send3UL() {
   msgTx = "SN3.SU"+str(servo3UL)+".";
  usbPortWrite(msgTx);
  drawFlag = 1;
}

/**
 * sendUSB 
 * 
 */
public void sendUSB(String msg) {
  msgTx = msg;
  usbPortWrite(msgTx);
  drawFlag = 1;
}
/**
 * sendVal 
 * 
 * Send New Servo Val = Servo Val + input Val
 */  
public void sendVal(int servoIdx, int offset) {
  switch (servoIdx) {
    case 0:
      // The offset applies to the last value reported by the Arduino, not to the last value sent.
      // For example, servo0Val 1500 with offset +20 sends "SN0.SV1520.".
      msgTx = "SN0.SV"+str(servo0Val+offset)+".";
      break;
    case 1:
      msgTx = "SN1.SV"+str(servo1Val+offset)+".";
      break;
    case 2:
      msgTx = "SN2.SV"+str(servo2Val+offset)+".";
      break;
    case 3:
      msgTx = "SN3.SV"+str(servo3Val+offset)+".";
      break;
  }
  usbPortWrite(msgTx);
  drawFlag = 1;
}

/**
 * setDither 
 *
 */
public void setDither(int servoIdx) {
  // Dither states are 0 off, 2 waiting to start, 1 running and 3 stopping. State 2 only begins at
  // phase 0, and state 3 only ends at phase 3, so every run is made of whole +20, -20, -20, +20
  // cycles and finishes near the starting position.
  int run=0;
  switch (servoIdx){
    case 0:
      if ((dither0 == 1)||(dither0 == 3)) {
        run = 1;
      } 
      // The step at phase 3 still goes out before the dither stops, because run was already set
      // above.
      if ((dither0 == 3)&&(ditherPhase == 3)) {
        dither0 = 0;
      } 
      else if ((dither0 == 2)&&(ditherPhase == 0)) {
        dither0 = 1;
        run = 1;
      }
      break;
      
      case 1:
      if ((dither1 == 1)||(dither1 == 3)) {
        run = 1;
      } 
      if ((dither1 == 3)&&(ditherPhase == 3)) {
        dither1 = 0;
      } 
      else if ((dither1 == 2)&&(ditherPhase == 0)) {
        dither1 = 1;
        run = 1;
      }
      break;

    case 2:
      if ((dither2 == 1)||(dither2 == 3)) {
        run = 1;
      } 
      if ((dither2 == 3)&&(ditherPhase == 3)) {
        dither2 = 0;
      } 
      else if ((dither2 == 2)&&(ditherPhase == 0)) {
        dither2 = 1;
        run = 1;
      }
      break;
      
    case 3:
      if ((dither3 == 1)||(dither3 == 3)) {
        run = 1;
      } 
      if ((dither3 == 3)&&(ditherPhase == 3)) {
        dither3 = 0;
      } 
      else if ((dither3 == 2)&&(ditherPhase == 0)) {
        dither3 = 1;
        run = 1;
      }
      break;
  }
  
  if (run > 0) {
    // Each step is taken from the latest reported value, so the net movement over a full cycle is
    // zero only if replies arrive between steps.
    switch (ditherPhase) {
      case 0:
        sendVal(servoIdx,+20);
        break;
      case 1:
        sendVal(servoIdx,-20);
        break;
      case 2:
        sendVal(servoIdx,-20);
        break;
      case 3:
        sendVal(servoIdx,+20);
        break;
    }
  }
}


/**
 * set0LLToVal 
 * 
 * Sets The Lower Limit To The Servo Status
 */
public void set0LLToVal() {
  servo0LL = servo0Val;
  send0LL();
}

/**
 * set1LLToVal 
 * 
 * Sets The Lower Limit To The Servo Status
 */
public void set1LLToVal() {
  servo1LL = servo1Val;
  send1LL();
}

/**
 * set2LLToVal 
 * 
 * Sets The Lower Limit To The Servo Status
 */
public void set2LLToVal() {
  servo2LL = servo2Val;
  send2LL();
}

/**
 * set3LLToVal 
 * 
 * Sets The Lower Limit To The Servo Status
 */
public void set3LLToVal() {
  servo3LL = servo3Val;
  send3LL();
}


/**
 * set0LLValDwn 
 * 
 * Decrement Lower Limit
 *   Send Servo Command
 */
public void set0LLValDwn() {
  servo0LL = servo0LL - valInc;
  // Clamped at servoMin (500). The upper limit is not touched, because lowering LL cannot pass it.
  servo0LL = max(servoMin, servo0LL);
  send0LL();
}
/**
 * set1LLValDwn 
 * 
 * Decrement Lower Limit
 *   Send Servo Command
 */
public void set1LLValDwn() {
  servo1LL = servo1LL - valInc;
  servo1LL = max(servoMin, servo1LL);
  send1LL();
}
/**
 * set2LLValDwn 
 * 
 * Decrement Lower Limit
 *   Send Servo Command
 */
public void set2LLValDwn() {
  servo2LL = servo2LL - valInc;
  servo2LL = max(servoMin, servo2LL);
  send2LL();
}
/**
 * set3LLValDwn 
 * 
 * Decrement Lower Limit
 *   Send Servo Command
 */
public void set3LLValDwn() {
  servo3LL = servo3LL - valInc;
  servo3LL = max(servoMin, servo3LL);
  send3LL();
}
/**
 * set0LLValUp 
 * 
 * Increment Lower Limit
 *   Send Servo Command
 */
public void set0LLValUp() {
  servo0LL = servo0LL + valInc;
  // Raising LL above UL pushes UL up with it, so LL never exceeds UL. Both are then capped at
  // servoMax (2600).
  if (servo0LL > servo0UL) {
    servo0UL = servo0LL;
  }
  servo0LL = min(servoMax, servo0LL);
  servo0UL = min(servoMax, servo0UL);
  send0LL();
}
/**
 * set1LLValUp 
 * 
 * Increment Lower Limit
 *   Send Servo Command
 */
public void set1LLValUp() {
  servo1LL = servo1LL + valInc;
  if (servo1LL > servo1UL) {
    servo1UL = servo1LL;
  }
  servo1LL = min(servoMax, servo1LL);
  servo1UL = min(servoMax, servo1UL);
  send1LL();
}
/**
 * set2LLValUp 
 * 
 * Increment Lower Limit
 *   Send Servo Command
 */
public void set2LLValUp() {
  servo2LL = servo2LL + valInc;
  if (servo2LL > servo2UL) {
    servo2UL = servo2LL;
  }
  servo2LL = min(servoMax, servo2LL);
  servo2UL = min(servoMax, servo2UL);
  send2LL();
}
/**
 * set3LLValUp 
 * 
 * Increment Lower Limit
 *   Send Servo Command
 */
public void set3LLValUp() {
  servo3LL = servo3LL + valInc;
  if (servo3LL > servo3UL) {
    servo3UL = servo3LL;
  }
  servo3LL = min(servoMax, servo3LL);
  servo3UL = min(servoMax, servo3UL);
  send3LL();
}

/**
 * setServoOFF 
 *
 */
public void setServoOFF() {
  servoON = 0;
  msgTx = "KO.";
  usbPortWrite(msgTx);
  dither0 = 0;
  dither1 = 0;
  dither2 = 0;
  dither3 = 0;
  sine0 = 0;
  sine1 = 0;
  sine2 = 0;
  sine3 = 0;
  drawFlag = 1;
}

/**
 * setServoON 
 * 
 * Turn Power To Servos On (For 2 Seconds)
 */
public void setServoON() {
  servoON = 1;
  msgTx = "KE.";
  usbPortWrite(msgTx);
  drawFlag = 1;
}

/**
 * setSine
 * 
 * Sine Wave
 */
public void setSine(int servoIdx) {
  switch (servoIdx){
    case 0:
      // Swings between LL and UL. For example, LL 500 and UL 2600 give halfRnge 1050 and midPnt
      // 1550. sinAmp 1 then gives 2600 in phase 0 and 500 in phase 1.
      halfRnge = (servo0UL - servo0LL)/2.0f;
      midPnt = halfRnge + servo0LL;
      switch (phase){
        case 0:
          sineTarget = midPnt + halfRnge * sinAmp;
          break;
        case 1:
          sineTarget = midPnt - halfRnge * sinAmp;
          break;
      }
      // parseInt on a float drops the fraction.
      anyVal = parseInt(sineTarget);
      // State 2 sends SX commands until the reported position is within 20 of the target, then
      // changes to state 1 and sends SV. This lets the servo catch up with the wave before it
      // tracks it.
      if (sine0 == 2) {
        msgTx = "SN0.SX"+str(anyVal)+".";
        if (abs(servo0Val-anyVal) < 20) {
          sine0 = 1;
        }
      }
      else {
        msgTx = "SN0.SV"+str(anyVal)+".";
      }
      break;
    
    case 1:
      halfRnge = (servo1UL - servo1LL)/2.0f;
      midPnt = halfRnge + servo1LL;
      switch (phase){
        case 0:
          sineTarget = midPnt + halfRnge * sinAmp;
          break;
        case 1:
          sineTarget = midPnt - halfRnge * sinAmp;
          break;
      }
      anyVal = parseInt(sineTarget);
      if (sine1 == 2) {
        msgTx = "SN1.SX"+str(anyVal)+".";
        if (abs(servo1Val-anyVal) < 20) {
          sine1 = 1;
        }
      }
      else {
        msgTx = "SN1.SV"+str(anyVal)+".";
      }
      break;
      
    case 2:
      halfRnge = (servo2UL - servo2LL)/2.0f;
      midPnt = halfRnge + servo2LL;
      switch (phase){
        case 0:
          sineTarget = midPnt + halfRnge * sinAmp;
          break;
        case 1:
          sineTarget = midPnt - halfRnge * sinAmp;
          break;
      }
      anyVal = parseInt(sineTarget);
      if (sine2 == 2) {
        msgTx = "SN2.SX"+str(anyVal)+".";
        if (abs(servo2Val-anyVal) < 20) {
          sine2 = 1;
        }
      }
      else {
        msgTx = "SN2.SV"+str(anyVal)+".";
      }
      break;
      
    case 3:
      halfRnge = (servo3UL - servo3LL)/2.0f;
      midPnt = halfRnge + servo3LL;
      switch (phase){
        case 0:
          sineTarget = midPnt + halfRnge * sinAmp;
          break;
        case 1:
          sineTarget = midPnt - halfRnge * sinAmp;
          break;
      }
      anyVal = parseInt(sineTarget);
      if (sine3 == 2) {
        msgTx = "SN3.SX"+str(anyVal)+".";
        if (abs(servo3Val-anyVal) < 20) {
          sine3 = 1;
        }
      }
      else {
        msgTx = "SN3.SV"+str(anyVal)+".";
      }
      break;
  }
  usbPortWrite(msgTx);
  drawFlag = 1;
}

/**
 * set0ULValDwn 
 * 
 * Decrement Upper Limit
 *   Send Servo Command
 */
public void set0ULValDwn() {
  servo0UL = servo0UL - valInc;
  // Lowering UL below LL pulls LL down with it. Both are then floored at servoMin.
  if (servo0UL < servo0LL) {
    servo0LL = servo0UL;
  }
  servo0LL = max(servo0LL, servoMin);
  servo0UL = max(servo0UL, servoMin);
  send0UL();
}
/**
 * set0ULToVal 
 * 
 * Sets The Upper Limit To The Servo Status
 */
public void set0ULToVal() {
  // Unlike the +/- buttons, the set-to-value buttons copy the reported value without checking it
  // against LL or the 500 to 2600 range.
  servo0UL = servo0Val;
  send0UL();
}
/**
 * set1ULToVal 
 * 
 * Sets The Upper Limit To The Servo Status
 */
public void set1ULToVal() {
  servo1UL = servo1Val;
  send1UL();
}
/**
 * set2ULToVal 
 * 
 * Sets The Upper Limit To The Servo Status
 */
public void set2ULToVal() {
  servo2UL = servo2Val;
  send2UL();
}
/**
 * set3ULToVal 
 * 
 * Sets The Upper Limit To The Servo Status
 */
public void set3ULToVal() {
  servo3UL = servo3Val;
  send3UL();
}
/**
 * set1ULValDwn 
 * 
 * Decrement Upper Limit
 *   Send Servo Command
 */
public void set1ULValDwn() {
  servo1UL = servo1UL - valInc;
  if (servo1UL < servo1LL) {
    servo1LL = servo1UL;
  }
  servo1LL = max(servo1LL, servoMin);
  servo1UL = max(servo1UL, servoMin);
  send1UL();
}

/**
 * set2ULValDwn 
 * 
 * Decrement Upper Limit
 *   Send Servo Command
 */
public void set2ULValDwn() {
  servo2UL = servo2UL - valInc;
  if (servo2UL < servo2LL) {
    servo2LL = servo2UL;
  }
  servo2LL = max(servo2LL, servoMin);
  servo2UL = max(servo2UL, servoMin);
  send2UL();
}

/**
 * set3ULValDwn 
 * 
 * Decrement Upper Limit
 *   Send Servo Command
 */
public void set3ULValDwn() {
  servo3UL = servo3UL - valInc;
  if (servo3UL < servo3LL) {
    servo3LL = servo3UL;
  }
  servo3LL = max(servo3LL, servoMin);
  servo3UL = max(servo3UL, servoMin);
  send3UL();
}

/**
 * set0ULValUp 
 * 
 * Increment Upper Limit
 *   Send Servo Command
 */
public void set0ULValUp() {
  servo0UL = servo0UL + valInc;
  servo0UL = min(servoMax, servo0UL);
  send0UL();
}
/**
 * set1ULValUp 
 * 
 * Increment Upper Limit
 *   Send Servo Command
 */
public void set1ULValUp() {
  servo1UL = servo1UL + valInc;
  servo1UL = min(servoMax, servo1UL);
  send1UL();
}
/**
 * set2ULValUp 
 * 
 * Increment Upper Limit
 *   Send Servo Command
 */
public void set2ULValUp() {
  servo2UL = servo2UL + valInc;
  servo2UL = min(servoMax, servo2UL);
  send2UL();
}
/**
 * set3ULValUp 
 * 
 * Increment Upper Limit
 *   Send Servo Command
 */
public void set3ULValUp() {
  servo3UL = servo3UL + valInc;
  servo3UL = min(servoMax, servo3UL);
  send3UL();
}

/**
 * ToggleDither 
 *   Toggle Between ON & OFF
 */
public void ToggleDither(int servoIdx) {
  // Only Toggle If Servo Is Active
  if (servoON > 0) {
  switch (servoIdx){
    case 0:
      // The order of these checks matters: 1 becomes 3 before the == 0 test, so a single click
      // never switches the dither off and on again.
      if (dither0 == 1) {
        dither0 = 3;   // Go Into OFF Phase
      }
      if (dither0 == 0) {
        dither0 = 2;   // Start At Next ON Phase
      }
      sine0 = 0;
      break;
    case 1:
      if (dither1 == 1) {
        dither1 = 3;   // Go Into OFF Phase
      }
      if (dither1 == 0) {
        dither1 = 2;   // Start At Next ON Phase
      }
      sine1 = 0;
      break;
    case 2:
      if (dither2 == 1) {
        dither2 = 3;   // Go Into OFF Phase
      }
      if (dither2 == 0) {
        dither2 = 2;   // Start At Next ON Phase
      }
      sine2 = 0;
      break;
    case 3:
      if (dither3 == 1) {
        dither3 = 3;   // Go Into OFF Phase
      }
      if (dither3 == 0) {
        dither3 = 2;   // Start At Next ON Phase
      }
      sine3 = 0;
      break;
    }
  }
  drawFlag = 1;
}

/**
 * toggleMouseON
 * 
 */
public void toggleMouseON() {
  if (mON > 0) {
    mON =0;
  } 
  else {
    mON =1;
  }
  drawFlag = 1;
}

/**
 * ToggleSine 
 *   Toggle Between ON & OFF
 */
public void ToggleSine(int servoIdx) {
  // Only Toggle If Servo Is Active
  if (servoON > 0) {
  switch (servoIdx){
    case 0:
      if (sine0 > 0) {
        sine0 = 0;
      }
      else {
        sine0 = 2;
      }
      dither0 = 0;
      break;
    case 1:
      if (sine1 > 0) {
        sine1 = 0;
      }
      else {
        sine1 = 2;
      }
      dither1 = 0;
      break;
    case 2:
      if (sine2 > 0) {
        sine2 = 0;
      }
      else {
        sine2 = 2;
      }
      dither2 = 0;
      break;
    case 3:
      if (sine3 > 0) {
        sine3 = 0;
      }
      else {
        sine3 = 2;
      }
      dither3 = 0;
      break;
    }
  }
  drawFlag = 1;
}

/**
 * usbPortWrite 
 *
 */
public void usbPortWrite(String msg) {
  // Every write passes through here, so nothing is sent while no port is open.
  if (comFlag > 0) {
    usbPort.write(msg);
  }
}


  /**
   * The panel coordinates used for hit testing assume this 672 by 320 window and the background
   * image.
   */
  public void settings() {  size(672, 320); }

  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "Proc_Servo_KyBd_05" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
