// Run by gmavenplus in the initialize phase (see ../shared/BUILD.md):
// unpacks each AAR, puts its classes.jar (and libs/*.jar) on the class path, links every
// resource with Debian's aapt into R classes and a resource apk, and writes Robolectric's
// test_config.properties.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = project.basedir
def target = new File(base, 'target')
def aarRoot = new File(target, 'aar')
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'

def resolved = new LinkedHashSet(project.artifacts)
def resDirs = []
def packages = new LinkedHashSet()
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        dir.mkdirs()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().each { e ->
                def out = new File(dir, e.name)
                if (e.directory) { out.mkdirs(); return }
                out.parentFile.mkdirs()
                out.withOutputStream { it << zip.getInputStream(e) }
            }
        }
        def res = new File(dir, 'res')
        if (res.isDirectory()) {
            res.eachFileRecurse { f ->
                if (!f.name.endsWith('.xml')) return
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<id(\s+name=)/, '<item type="id"$1').replace('</id>', '</item>')
                        .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                        .replaceAll(/\s+android:lStar="[^"]*"/, '')
                if (fixed != text) f.write(fixed, 'UTF-8')
            }
        }
    }
    def jar = new File(dir, 'classes.jar')
    if (!jar.exists()) new ZipOutputStream(new FileOutputStream(jar)).close()
    a.file = jar
    a.artifactHandler = jarHandler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { lib ->
        def extra = new DefaultArtifact(a.groupId, a.artifactId + '-' + lib.name - '.jar', a.version, a.scope, 'jar', null, jarHandler)
        extra.file = lib
        resolved << extra
    }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    def pkg = (new File(dir, 'AndroidManifest.xml').getText('UTF-8') =~ /package="([^"]+)"/)
    if (pkg.find()) packages << pkg.group(1)
}
project.resolvedArtifacts = resolved

def gen = new File(target, 'generated-sources/aapt')
def android = new File(target, 'android')
def assets = new File(android, 'assets')
[gen, assets].each { it.mkdirs() }
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(android, 'resources.ap_')
packages.remove('com.selvora.app')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-J', gen.path, '--extra-packages', packages.join(':'), '--output-text-symbols', android.path, '-F', apk.path]
def proc = cmd.execute()
def out = new StringBuilder(), err = new StringBuilder()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) throw new IllegalStateException("aapt failed:\n" + err + out)
project.addCompileSourceRoot(gen.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_merged_assets=${assets.absolutePath}
android_custom_package=com.selvora.app
"""
