#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by it in generate-sources (argument: the
# JDK's home): unpacks the AARs that the dependency plugin copied to target/aars, puts their classes
# on the class path, links the app's resources with theirs (aapt, R for each package), writes
# Robolectric's test_config.properties and builds native-lib for this JVM into target/lib.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
res=() packages=()
mkdir -p "$t/generated-sources/r" "$t/classes/com/android/tools" "$t/lib"
for aar in "$t"/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$t/classes"
    [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.example.ralative
EOF
g++ -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" src/main/cpp/native-lib.cpp \
    -o "$t/lib/libnative-lib.so"
