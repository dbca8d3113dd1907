/*
 * Builds a web search query from several form fields and opens it in a browser. Each EditText has
 * a watcher that copies its text into a matching string field and calls sbor. sbor rebuilds the
 * whole query from those fields and shows it in the zapros field. The three date checkboxes act as
 * a single choice. The search button turns the built query plus the chosen date filter into a
 * Google search URL, viewed through an ACTION_VIEW intent, while the back key first hides the
 * keyboard before asking to exit.
 */
package ru.garroto.advancedsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class MainActivity extends Activity {
    /**
     * Query text rebuilt by sbor on every field change. The search button sends this value, not
     * whatever is currently shown in zapros, so text typed straight into zapros is not searched
     * and is overwritten by the next rebuild.
     */
    public String searchstring;

    private Button searchbutton, clearbutton;

    public CheckBox lastyear, lastmonth, lastday;

    /**
     * Each of these holds the latest text of one input field, copied there by that field's
     * watcher; sbor reads only these strings, never the views.
     */
    public String sphrase;
    public String smatch;
    public String sfiletype;
    public String sallintext;
    public String sallintitle;
    public String sallinurl;
    public String sstopwords;
    public String ssite;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        searchstring="";
        searchbutton = findViewById(R.id.searchbutton);
        clearbutton = findViewById(R.id.clearbutton);
        // All inputs start as empty strings before any watcher is attached, because sbor calls
        // equals on each of them and a null would throw.
        sphrase="";
        smatch="";
        sfiletype="";
        sallintext="";
        sallintitle="";
        sallinurl="";
        sstopwords="";
        ssite="";

        lastyear = findViewById(R.id.lastyear);
        lastmonth = findViewById(R.id.lastmonth);
        lastday = findViewById(R.id.today);

        //Индикатор только за последние день, месяц или год
        lastyear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The click has already toggled this box itself, so clearing the other two
                    // leaves at most this one checked after any click, and the search button then
                    // adds at most one date filter.
                    lastmonth.setChecked(false);
                    lastday.setChecked(false);
            }
        });
        lastmonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    lastyear.setChecked(false);
                    lastday.setChecked(false);
            }
        });
        lastday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    lastyear.setChecked(false);
                    lastmonth.setChecked(false);
            }
        });

        // Declared final so the anonymous watchers and the clear listener below can read them.
        final EditText phrase = findViewById(R.id.phrase);
        final EditText match = findViewById(R.id.match);
        final EditText filetype = findViewById(R.id.filetype);
        final EditText allintext = findViewById(R.id.allintext);
        final EditText allinurl = findViewById(R.id.allinurl);
        final EditText allintitle = findViewById(R.id.allintitle);
        final EditText stopwords = findViewById(R.id.stopwords);
        final EditText site = findViewById(R.id.site);

        phrase.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The query is rebuilt on every change, so zapros keeps mirroring the fields; the
                // same copy-then-rebuild pattern repeats for each field below.
                sphrase=phrase.getText().toString();
                sbor();
            }
        });

        match.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                smatch=match.getText().toString();
                sbor();
            }
        });

        filetype.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                sfiletype=filetype.getText().toString();
                sbor();
            }
        });

        allintext.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                sallintext=allintext.getText().toString();
                sbor();
            }
        });

        allinurl.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                sallinurl=allinurl.getText().toString();
                sbor();
            }
        });

        allintitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                sallintitle=allintitle.getText().toString();
                sbor();
            }
        });

        stopwords.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                sstopwords=stopwords.getText().toString();
                sbor();
            }
        });

        site.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                ssite=site.getText().toString();
                sbor();
            }
        });

        searchbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //фильтр по времени добавляется к ссылке, а не к самому запросу
                String tbs="";
                // The date filter goes into a separate tbs URL parameter appended after encoding,
                // so its & and = stay URL syntax instead of becoming part of the query text.
                if (lastyear.isChecked()) {
                    tbs=tbs+"&tbs=qdr:y";
                }
                if (lastmonth.isChecked()) {
                    tbs=tbs+"&tbs=qdr:m";
                }
                if(lastday.isChecked()){
                    tbs=tbs+"&tbs=qdr:d";
                }
                // Uri.encode percent-encodes the spaces, quotes and colons of the query, e.g.
                // filetype:pdf becomes filetype%3Apdf, so the whole query stays inside q. An empty
                // searchstring still opens the URL, just with an empty q.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.ru/search?q="+Uri.encode(searchstring)+tbs)));
            }

        });

        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing each field below fires its watcher, which reruns sbor while the later
                // fields still hold text, so zapros is rebuilt several times and ends empty once
                // every field has been cleared.
                searchstring="";
                EditText zapros = findViewById(R.id.zapros);
                zapros.setText("");
                match.setText("");
                phrase.setText("");
                filetype.setText("");
                site.setText("");
                allintext.setText("");
                allintitle.setText("");
                allinurl.setText("");
                stopwords.setText("");
            }

        });
    }

    /*
    perebor parametrov vvoda
     */
    public void sbor(){
        // Rebuilds the query from scratch on each call, in a fixed order: phrase, quoted match,
        // filetype, intext, intitle and inurl words, minus words, then site. Example: phrase cats,
        // match big dog, filetype pdf and allintitle "a  b" give cats "big dog" filetype:pdf
        // intitle:a intitle:b followed by a trailing space.
        String [] mas;
        EditText zapros = findViewById(R.id.zapros);
        searchstring="";


        //фраза без кавычек
        if (!sphrase.equals("")) {
            searchstring=searchstring+sphrase+" ";
        }

        //в кавычках
        if (!smatch.equals("")) {
            // The whole match text is wrapped in one pair of quotes, so several words form one
            // exact phrase rather than separate terms.
            searchstring=searchstring+"\""+smatch+"\" ";
        }

        //filetype
        if (!sfiletype.equals("")) {
            searchstring=searchstring+"filetype:"+sfiletype+" ";
        }

        //allintext
        if(!sallintext.equals("")) {

            // Splitting on a single space turns doubled or leading spaces into empty tokens, which
            // the next line skips, while trailing spaces produce no tokens at all. Each remaining
            // word gets its own prefix, e.g. "a b" becomes intext:a intext:b.
            mas = sallintext.split(" ");
            for (String word : mas) {
                if (word.equals("")) continue;
                searchstring=searchstring+"intext:"+word+" ";
            }
        }

        //allintitle
        if(!sallintitle.equals("")) {

            mas = sallintitle.split(" ");
            for (String word : mas) {
                if (word.equals("")) continue;
                searchstring=searchstring+"intitle:"+word+" ";
            }
        }

        //allinurl
        if(!sallinurl.equals("")) {

            mas = sallinurl.split(" ");
            for (String word : mas) {
                if (word.equals("")) continue;
                searchstring=searchstring+"inurl:"+word+" ";
            }
        }

        //минус-слова
        if(!sstopwords.equals("")) {
            mas = sstopwords.split(" ");
            for (String word : mas) {
                if (word.equals("")) continue;
                // Each stop word becomes a minus term, e.g. "spam ads" gives -spam -ads.
                searchstring=searchstring+"-"+word+" ";
            }
        }

        //site
        if(!ssite.equals("")) {
            // Site comes last and gets no trailing space. It is added as typed, without splitting,
            // so a value containing spaces passes through whole.
            searchstring=searchstring+"site:"+ssite;
        }

        // Setting zapros does not feed back into the fields, since no watcher is attached to
        // zapros here.
        zapros.setText(searchstring);//запрос
    }

    public boolean hideSoftInput() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // True only when some view has focus and the input method reports that it hid the
        // keyboard; with no focused view nothing is attempted and false is returned.
        return focus != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // A back press while the keyboard is shown only hides it, and the exit dialog appears only
        // when nothing was hidden. The negative button has no listener, so it just dismisses the
        // dialog.
        if(!hideSoftInput()) {
            //диалог подтверждения выхода
            new AlertDialog.Builder(this)
                    .setTitle("Exit")
                    .setMessage("Are you sure you want to exit?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ends the whole process rather than only finishing this activity.
                            System.exit(0);
                        }
                    }).create().show();
        }
    }

}
