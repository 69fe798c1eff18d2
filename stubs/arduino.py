#!/usr/bin/env python3
"""Stand-in for the Arduino that drives the four servos (a device, not rebuilt).

Serves a pseudo-terminal linked as /dev/ttyUSB0, or as the path given as the first argument, so
that Serial.list() finds it; prints what the panel sends, pings left out, and answers it.
"""
import os
import signal
import sys
import tty

HOME = [1500, 1200, 1900, 1400]
KEYS = {"KW": (1, 10), "KS": (1, -10), "KA": (3, 10), "KD": (3, -10),
        "K^": (2, 10), "Kv": (2, -10), "K<": (0, 10), "K>": (0, -10)}

servo = 0
value = list(HOME)
low = [500] * 4
high = [2600] * 4


def reply(*lines):
    os.write(master, "".join(line + "\n" for line in lines).encode())


def move(n, v):
    value[n] = max(low[n], min(high[n], v))
    return "SV%d=%d" % (n, value[n])


def limits(n):
    return ["SN%dLL%d" % (n, low[n]), "SN%dUL%d" % (n, high[n])]


def reset():
    value[:] = HOME
    low[:] = [500] * 4
    high[:] = [2600] * 4
    reply(*["H%d=%d" % (n, HOME[n]) for n in range(4)], *sum(map(limits, range(4)), []))


def command(cmd):
    global servo
    head, arg = cmd[:2], cmd[2:]
    try:
        if head == "SN" and arg in ("0", "1", "2", "3"):
            servo = int(arg)
        elif head in ("SV", "SX"):
            reply(move(servo, int(arg)))
        elif head == "SL":
            low[servo] = int(arg)
            reply(limits(servo)[0])
        elif head == "SU":
            high[servo] = int(arg)
            reply(limits(servo)[1])
        elif cmd in KEYS:
            n, step = KEYS[cmd]
            reply(move(n, value[n] + step))
        elif cmd == "HM":
            reply(*[move(n, HOME[n]) for n in range(4)])
        else:
            reply(cmd)
    except ValueError:
        reply(cmd)


link = sys.argv[1] if len(sys.argv) > 1 else "/dev/ttyUSB0"
master, slave = os.openpty()
tty.setraw(slave)
if os.path.lexists(link):
    os.remove(link)
os.symlink(os.ttyname(slave), link)
signal.signal(signal.SIGTERM, lambda *args: sys.exit(0))
print("Arduino stand-in on " + link, flush=True)
pending = ""
try:
    while True:
        text = os.read(master, 1024).decode("latin-1")
        shown = text.replace("~", "")
        if shown:
            print(shown, flush=True)
        for ch in text:
            if ch == "~":
                reply("~")
            elif ch == "!":
                reset()
            elif ch == ".":
                if pending:
                    command(pending)
                pending = ""
            else:
                pending += ch
finally:
    os.remove(link)
