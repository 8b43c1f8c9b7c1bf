#!/bin/bash
# Resource step of the build (run by Maven at generate-sources, after the AARs are copied to target/aars):
# unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes), then runs
# Debian's aapt2 over the AARs' res/ and src/main/res to make R for every package the code imports, and
# target/res.apk for Robolectric. The first commit's R classes with fixed numbers (target/fixed-ids.txt,
# made by build/rids.py from them) keep those numbers through --stable-ids.
set -e
T=${T:-target}
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/res-flat
LINK_ARGS=()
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
    flat=$T/res-flat/$name.zip
    [ -f "$flat" ] || aapt2 compile --dir "$dir/res" -o "$flat"
    LINK_ARGS+=(-R "$flat")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
rm -f $T/res-flat/app.zip
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
# Other R packages that the code imports
PKGS+=(com.galnenor.iot.sdk com.lorsalin.lib.update com.lorsalin.module.crash_module io.rong.imkit com.lorsalin.error com.lorsalin.event cn.com.talvevo.pnxclient.demo com.almetix.iapprevision)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
python3 build/rids.py src/main/java > $T/fixed-ids.txt
aapt2 link -o $T/res.apk -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r --extra-packages "$EXTRA" --auto-add-overlay --stable-ids $T/fixed-ids.txt \
  "${LINK_ARGS[@]}" -R $T/res-flat/app.zip
