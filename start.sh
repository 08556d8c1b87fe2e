#!/bin/bash
# Starts MP3Player in the phone (MicroEmulator) with the stand-ins of stubs/:
# builds the MIDlet, serves the folder songs/ as www.tunesource.example on
# 127.0.0.1:$SONG_PORT (8642 unless set), grants the MIDlet its permissions,
# opens the phone window, and stops the song server when the phone closes.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package
classpath="target/MP3Player-phone.jar:$(cat target/phone.classpath)"
port=${SONG_PORT:-8642}
mkdir -p songs
java -cp "$classpath" SongServer songs "$port" &
trap "kill $!" EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$classpath" \
	PhoneAccessSettings --impl org.microemu.cldc.file.FileSystem target/MP3Player.jar
