#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aars, packs the app's and the libraries' resources with Debian's aapt (v1) into
# target/resources.ap_, writes the libraries' R classes, and tells Robolectric where all that is.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar" "$t/aapt-ids.txt" "$t/generated-sources/aapt" "$t/aapt-ids"
mkdir -p "$t/aar" "$t/generated-sources/aapt" "$t/aapt-ids/values" "$t/classes" "$t/test-classes/com/android/tools"

res=() packages=()
for aar in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  case $(basename "$aar") in
    # androidx.test, brought by Robolectric: classes for the tests only, no resources
    monitor-*|espresso-*) unzip -q -o "$d/classes.jar" -d "$t/test-classes"; continue ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  # What aapt v1 cannot read: the short form of an id, and a format on an android: attr.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
  # Library layouts name ids that other libraries declare: declare every one here.
  [ -f "$d/R.txt" ] && sed -n 's/^int id \(\S*\) .*/\1/p' "$d/R.txt" >> "$t/aapt-ids.txt"
done
{
  echo '<resources>'
  sort -u "$t/aapt-ids.txt" | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$t/aapt-ids/values/ids.xml"

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I "$t/framework.jar" \
  -S src/main/res "${res[@]}" -S "$t/aapt-ids" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_"

# The committed R classes of these two packages are the ones compiled.
rm "$t/generated-sources/aapt/com/example/myapplication/R.java" "$t/generated-sources/aapt/androidx/fragment/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.example.myapplication
EOF
