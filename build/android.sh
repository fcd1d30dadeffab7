#!/bin/bash
# Build steps Maven has no plugin for: library AAR classes into target/classes, resources through
# aapt (app res + library res, R classes of the libraries), Robolectric's test config, JNI stand-in.
set -e
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native" "$T/libres"
RES=(-S src/main/res)
PKGS=()
for a in "$T"/aar/*.aar; do
    d="$T/aar/$(basename "$a" .aar)"
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        n=$(basename "$d")
        rm -rf "$T/libres/$n" && cp -r "$d/res" "$T/libres/$n"
        # what Debian's aapt 1 can't read: attributes newer than its framework, the <id> tag
        grep -rl 'android:lStar' "$T/libres/$n" | xargs -r sed -i '/android:lStar/d'
        grep -rl '<id ' "$T/libres/$n" | xargs -r sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g'
        RES+=(-S "$T/libres/$n")
        PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
rm -rf "$T/r-all" && mkdir -p "$T/r-all"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" \
    -A src/main/assets -I "$FW" -J "$T/r-all" --extra-packages "$EXTRA" -F "$T/resources.ap_"
# the app's own R.java lives in src/main/java; keep only the libraries' R classes
rm -rf "$T/generated-sources/r" && mv "$T/r-all" "$T/generated-sources/r" && rm -rf "$T/generated-sources/r/org/peldetor"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$(realpath "$T/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=org.peldetor.transcriber
P
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/tinyasr/peldetor_tinyasr.c -lm \
    -o "$T/native/libpeldetor_tinyasr.so"
