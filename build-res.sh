#!/bin/bash
# Unpacks the AARs, runs Debian's aapt over the app's res and theirs (R classes, resources.ap_),
# and puts each AAR's classes into target/classes. Called by Maven (generate-sources).
set -e
T="$1"; FW="$2"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes"
RES=(-S src/main/res); PKGS=()
for a in "$T"/aars/*.aar; do
  [ -e "$a" ] || continue
  n=$(basename "$a" .aar); d="$T/aar/$n"
  if [ ! -f "$d/.unpacked" ] || [ "$a" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$a") && touch "$d/.unpacked"
  fi
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' >/dev/null 2>&1 || true)
  # the old support library (for Glide 3) clashes with androidx in aapt: its classes only
  case "$n" in com.android.support.*|android.arch.*) continue;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"} -F "$T/resources.ap_"
