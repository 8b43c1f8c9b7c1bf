#!/bin/bash
# Resource step of the build (run by Maven at generate-sources, after the AARs are copied to target/aars):
# unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes), then runs
# Debian's aapt over src/main/res and the AARs' res/ to make R for every package the code imports, and
# target/res.apk for Robolectric.
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES_ARGS=()
PKGS=()
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; fi
  out=$T/classes
  case "$name" in monitor-*|core-1*|runner-*|junit-*) out=$T/test-classes ;; esac
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked" ]; then
    { unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }; touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
# Other R packages that the code imports
PKGS+=(com.galnenor.iot.sdk com.lorsalin.lib.update com.lorsalin.module.crash_module io.rong.imkit com.lorsalin.error)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA" -F $T/res.apk
# The code also reads view ids through R.ViewIds and R.id_2 (and com.lorsalin.error.R.ErrorIds):
# copies of R.id under those names.
python3 build/rids.py $T/generated-sources/r
