// Build step (gmavenplus, generate-sources): what Gradle and the Android plug-in would do here.
// Resolves the androidx AAR roots named in pom.xml as Gradle does (highest version wins, each POM's
// dependencyManagement counts as a constraint), unpacks them under target/android, adds their jars
// to the class paths, and has Debian's aapt build the resource table and the libraries' R classes.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.ArtifactResolutionException
import java.util.zip.ZipFile

def system = session.container.lookup(RepositorySystem)
def repos = project.remoteProjectRepositories
def out = new File(project.build.directory, 'android')
def known = project.artifacts.findAll { it.type != 'aar' }.collect { (it.groupId + ':' + it.artifactId) as String } as Set

def newer = { String a, String b -> b == null || new ComparableVersion(a) > new ComparableVersion(b) }
def clean = { String v -> v.replaceAll(/[\[\]()]/, '').split(',').findAll { it }.last() }
def descriptors = [:]
def describe = { String ga, String v ->
    descriptors.computeIfAbsent(ga + ':' + v) {
        system.readArtifactDescriptor(session.repositorySession,
            new ArtifactDescriptorRequest(new org.eclipse.aether.artifact.DefaultArtifact(ga + ':pom:' + v), repos, null))
    }
}

// Walks the graph again with the versions chosen so far as floors, until nothing changes.
def selected = [:]
def scopes = [:]
while (true) {
    def versions = [:], scope = [:], constraints = [:], queue = []
    def visit = { String ga, String v, String s ->
        if (ga in known) return
        [selected[ga], constraints[ga]].each { if (it && newer(it, v)) v = it }
        if (newer(v, versions[ga]) || (s == 'compile' && scope[ga] == 'test')) {
            if (newer(v, versions[ga])) versions[ga] = v
            scope[ga] = scope[ga] == 'compile' ? 'compile' : s
            queue << ga
        }
    }
    ['compile': 'android.roots', 'test': 'android.testRoots'].each { s, key ->
        project.properties[key].trim().split(/\s+/).each { c ->
            def p = c.split(':'); visit(p[0] + ':' + p[1], p[2], s)
        }
    }
    while (queue) {
        def ga = queue.remove(0)
        def d = describe(ga, versions[ga])
        d.managedDependencies.each { m ->
            def mga = m.artifact.groupId + ':' + m.artifact.artifactId
            def mv = clean(m.artifact.version)
            if (newer(mv, constraints[mga])) constraints[mga] = mv
            if (versions[mga] && newer(mv, versions[mga])) visit(mga, mv, scope[mga])
        }
        d.dependencies.findAll { it.scope in ['compile', 'runtime', ''] && !it.optional }.each { dep ->
            visit(dep.artifact.groupId + ':' + dep.artifact.artifactId, clean(dep.artifact.version), scope[ga])
        }
    }
    if (versions == selected && scope == scopes) break
    selected = versions; scopes = scope
}

// Fetches each module (.aar, else .jar) and unpacks what the build needs from it.
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
def added = new LinkedHashSet()
def resDirs = [], packages = [], activities = []
selected.each { ga, v ->
    def (g, a) = ga.split(':')
    def file = null
    for (ext in ['aar', 'jar']) {
        try {
            file = system.resolveArtifact(session.repositorySession, new ArtifactRequest(
                new org.eclipse.aether.artifact.DefaultArtifact("$g:$a:$ext:$v".toString()), repos, null)).artifact.file
            break
        } catch (ArtifactResolutionException ignored) { }
    }
    if (file == null) throw new IllegalStateException("cannot fetch $ga:$v")
    def jars = []
    if (file.name.endsWith('.jar')) {
        jars << file
    } else {
        def dir = new File(out, "$g/$a-$v")
        if (!dir.exists()) {
            def zip = new ZipFile(file)
            zip.entries().findAll { !it.directory }.each { e ->
                if (e.name == 'classes.jar' || e.name.startsWith('libs/') || e.name.startsWith('res/')
                        || e.name in ['R.txt', 'AndroidManifest.xml']) {
                    def f = new File(dir, e.name)
                    f.parentFile.mkdirs()
                    f.bytes = zip.getInputStream(e).bytes
                    // Android 10's aapt knows neither <id name=".."/> in values nor android:lStar.
                    if (e.name ==~ /res\/values[^\/]*\/.*\.xml/) {
                        f.text = f.text.replaceAll(/<id name=/, '<item type="id" name=')
                            .replaceAll(/android:lStar="[^"]*"|<attr name="android:lStar"\s*\/>|<item name="android:lStar">[^<]*<\/item>/, '')
                    }
                }
            }
            zip.close()
        }
        def classes = new File(dir, 'classes.jar')
        if (classes.exists()) jars << classes
        new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jars << it }
        def manifest = new File(dir, 'AndroidManifest.xml').text
        def pkg = (manifest =~ /package="([^"]+)"/)[0][1]
        if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
        if (new File(dir, 'R.txt').exists() && new File(dir, 'R.txt').length() > 0) packages << pkg
        (manifest =~ /(?s)<activity\b[^>]*?\/>|<activity\b[^>]*[^\/]>.*?<\/activity>/).each {
            activities << it.replace('android:name=".', "android:name=\"${pkg}.")
        }
    }
    jars.eachWithIndex { jar, i ->
        def art = new DefaultArtifact(g, a, v, scopes[ga], 'jar', i == 0 ? null : ('part' + i) as String, handler)
        art.file = jar
        added << art
    }
}
def all = new LinkedHashSet(project.artifacts)
all.addAll(added)
project.resolvedArtifacts = all
log.info("android.groovy: ${selected.size()} androidx-side modules, ${added.size()} jars added")

// The manifest that Robolectric loads: the app's own plus the libraries' activities.
def merged = new File(out, 'AndroidManifest.xml')
merged.text = new File(project.basedir, 'src/main/AndroidManifest.xml').text
    .replace('</application>', activities.join('\n') + '\n</application>')

def gen = new File(project.build.directory, 'generated-sources/r')
gen.deleteDir(); gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', merged.path, '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', gen.path, '-F', new File(out, 'resources.ap_').path,
           '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
if (packages) cmd += ['--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$err")

// The app keeps its own R.java: the ids aapt gave must be the ones it holds.
def made = new File(gen, 'online/selvovel/codestaff/R.java')
def ids = { String text -> (text =~ /int (\w+)\s*=\s*(0x[0-9a-f]+)/).collect { it[1] + '=' + it[2] } as Set }
def kept = ids(new File(project.basedir, 'src/main/java/online/selvovel/codestaff/R.java').text)
def missing = kept - ids(made.text)
if (missing) throw new IllegalStateException("aapt ids differ from R.java: $missing")
made.delete()
project.addCompileSourceRoot(gen.path)

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${merged.path}\nandroid_resource_apk=${new File(out, 'resources.ap_').path}\n" +
    "android_custom_package=online.selvovel.codestaff\n"
