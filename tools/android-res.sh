#!/bin/bash
# Android resources and AAR classes for a plain Maven build. Maven runs it (exec-maven-plugin,
# phase generate-sources) as:
#   android-res.sh <basedir> <build dir> <file with the AAR paths, ':'-separated, in Maven's order>
# 1. unpacks each AAR into <build>/aar/<name>/ and its classes.jar and libs/*.jar into
#    <build>/classes, so that javac and surefire see them (Maven puts no AAR on a class path);
# 2. runs aapt (1) over src/main/res and the res/ of every AAR, linked against Debian's API-29
#    framework-res.apk: <build>/resources.ap_ (binary resources for Robolectric) and the app's
#    R.java (manifest package + APP_EXTRA_PACKAGES, same ids) in <build>/generated-sources/r;
# 3. writes each library's R.java there too, with the fields that the library's R.txt names
#    and the ids aapt gave them (as the Android Gradle plugin does; --extra-packages would give
#    every library a copy of all ids, ~2 MB of source each).
set -euo pipefail
base=$1 out=$2 list=$3
APP_EXTRA_PACKAGES=com.mivevo.document.scanner:net.sourceforge.ralsario
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$fw" ]; then
  echo "aapt, unzip or $fw missing: run .ci/run, which installs them" >&2; exit 1
fi

gen=$out/generated-sources/r rtxt=$out/r-txt
rm -rf "$out/aar" "$gen" "$rtxt"
mkdir -p "$out/aar" "$out/classes" "$gen" "$rtxt/lib"
res=() full=$APP_EXTRA_PACKAGES
mapfile -t aars < <(tr ':' '\n' < "$list")
n=0
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  n=$((n + 1))   # numbered: two AARs may share a file name (daimajia's library-2.4 and easing's)
  d=$out/aar/$n-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # exit status 1 is unzip's warning, e.g. for an empty classes.jar (fresco:soloader 3.x)
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes" || [ $? -eq 1 ]; fi
  done
  if [[ $aar == */com/android/support/* ]]; then
    # Support-library AARs (needed by libraries from before AndroidX, e.g. material-dialogs
    # 0.9): their resources bear the names of AndroidX's, and aapt (1) rejects an enum or
    # flag attr defined twice, even identically. Keep their classes, leave out their res:
    # their R classes get the ids of AndroidX's resources of the same names (step 3).
    :
  elif [ -d "$d/res" ]; then
    # aapt (1) reads neither aapt2's <id name=".."/> nor a format on an android: attr in a
    # declare-styleable, nor an @id/ that a layout only defines further down: rewrite these.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*/*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    # Resources for API 30+ cannot link against the API-29 framework-res: drop those folders.
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -z "$p" ]; then continue; fi
  if [ -f "$d/R.txt" ]; then cat "$d/R.txt" >> "$rtxt/lib/$p"; else full=$full:$p; fi
done

# aapt (1) takes one asset folder: the app's assets and every AAR's (pdfbox-android's fonts) merged
rm -rf "$out/assets"; mkdir -p "$out/assets"
for d in "$base/src/main/assets" "$out"/aar/*/assets; do
  if [ -d "$d" ]; then cp -rn "$d"/. "$out/assets"/; fi
done
assets=(-A "$out/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  --extra-packages "$full" --output-text-symbols "$rtxt" \
  -J "$gen" -F "$out/resources.ap_"

for f in "$rtxt"/lib/*; do
  p=$(basename "$f")
  if [ ! -s "$f" ] || [ -f "$gen/${p//.//}/R.java" ]; then continue; fi
  mkdir -p "$gen/${p//.//}"
  # R.txt lines: "int <type> <name> <id>" and "int[] styleable <name> { <ids> }"
  awk 'NR == FNR { app[$2 " " $3] = $0; next } ($2 " " $3) in app { print app[$2 " " $3] }' \
      "$rtxt/R.txt" "$f" | sort -u -k2,2 -k3,3 | awk -v pkg="$p" '
    BEGIN { print "package " pkg ";\npublic final class R {" }
    $2 != type { if (type != "") print "  }"; type = $2; print "  public static final class " type " {" }
    $1 == "int[]" { v = $0; sub(/^[^{]*/, "", v); print "    public static final int[] " $3 " = " v ";"; next }
    { print "    public static final int " $3 " = " $4 ";" }
    END { if (type != "") print "  }"; print "}" }' > "$gen/${p//.//}/R.java"
done
