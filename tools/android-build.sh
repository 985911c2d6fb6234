#!/usr/bin/env bash
# Android build step run by Maven (generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied into target/aar, puts their classes on the class path
# (target/classes), and links the app's and the libraries' resources with Debian's aapt into
# R.java files and the resource apk that Robolectric reads (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
package=ai.norsatix.assistant

rm -rf "$target/aar-x" "$target/generated-sources/r" "$target/android"
mkdir -p "$target/aar-x" "$target/classes" "$target/generated-sources/r" "$target/android" \
    "$target/test-classes/com/android/tools"

# The app's manifest with the placeholders Gradle would fill in; aapt gets a copy without the
# foreground service types, which API 29 does not know.
sed "s/\${applicationId}/$package/g" src/main/AndroidManifest.xml > "$target/android/AndroidManifest.xml"
mkdir -p "$target/android/aapt"
sed 's/ *android:foregroundServiceType="[^"]*"//' "$target/android/AndroidManifest.xml" > "$target/android/aapt/AndroidManifest.xml"

resdirs=(-S src/main/res)
packages=()
appcompat_first=$(ls "$target"/aar/appcompat-[0-9]*.aar)
for aar in "$appcompat_first" $(ls "$target"/aar/*.aar | grep -v "/appcompat-[0-9]"); do
    name=$(basename "$aar" .aar)
    dir="$target/aar-x/$name"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes"
    fi
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # What API 29's aapt can't read: resources of API 31 and later, <id> tags, android:lStar,
        # formats given again to the platform's attributes, fractions as <dimen>, ids used
        # before their @+id.
        rm -rf "$dir"/res/*-v31* "$dir"/res/*-v33* "$dir"/res/*-v34*
        find "$dir/res" -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"[^/]*/>#<item type="id" name="\1"/>#g' \
            -e '/android:lStar/d' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        resdirs+=(-S "$dir/res")
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M "$target/android/aapt/AndroidManifest.xml" \
    -I "$framework" \
    "${resdirs[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/android/resources.ap_"

# androidx.core reads android:lStar (API 31) from color state lists; API 29's aapt can't link it, so
# its slot goes back into the generated ColorStateListItem styleable with the platform's id.
perl -0pi -e 's/(int\[\] ColorStateListItem = \{\s*0x010101a5, 0x0101031f, )/${1}0x01010647, /;
    s/ColorStateListItem_alpha = 2;/ColorStateListItem_alpha = 3;\n        public static final int ColorStateListItem_android_lStar = 2;/;
    s/ColorStateListItem_lStar = 3;/ColorStateListItem_lStar = 4;/' $(find "$target/generated-sources/r" -name R.java)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$target/android/AndroidManifest.xml
android_resource_apk=$PWD/$target/android/resources.ap_
android_custom_package=$package
PROPS
