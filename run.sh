#!/bin/sh
# Starts the game in MicroEmulator's window (240x320) on the current DISPLAY.
# Usage: ./run.sh [descriptor]   - game.jad (the full game) by default, trial.jad for the trial.
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
   --appclassloader system --resizableDevice 240 320 GameMidlet --propertiesjad "${1:-game.jad}"
