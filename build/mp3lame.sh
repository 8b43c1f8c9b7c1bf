#!/bin/bash
# Builds the replacement of the app's native "mp3lame" library (stubs/native/mp3lame_jni.c, encoding
# with Debian's libmp3lame) into target/native/libmp3lame.so. Skipped (with a note) when gcc or
# lame/lame.h is missing: the classes that load "mp3lame" then fail to load, as without the library.
cd "$(dirname "$0")/.."
mkdir -p target/native
if ! command -v gcc >/dev/null || [ ! -f /usr/include/lame/lame.h ]; then
  echo "mp3lame: gcc or libmp3lame-dev missing, native encoder not built"
  exit 0
fi
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
[ target/native/libmp3lame.so -nt stubs/native/mp3lame_jni.c ] && exit 0
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o target/native/libmp3lame.so \
  stubs/native/mp3lame_jni.c -l:libmp3lame.so.0
